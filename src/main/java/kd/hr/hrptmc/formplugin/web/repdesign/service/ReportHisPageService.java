/*
 * Resolves the report manage config for a page opened on a historical version. It applies only
 * when "isVersion" is true and a version time is available. A config already in that page's cache
 * is returned first. Otherwise the history version at that time is used, or the current config
 * when none exists; the display name is cached, the filters are adjusted for how the page was
 * opened, and the result is cached. In every other case it returns null.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.repdesign.hisversion.ReportHisVersionConfigBo;
import kd.hr.hrptmc.business.repdesign.hisversion.ReportHisVersionService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptAnObjUtil;

public class ReportHisPageService {

    private static final Log LOGGER = LogFactory.getLog(ReportHisPageService.class);

    public static ReportManageConfigInfo switchReportConfigHisVersion(DynamicObject reportManageDy, FormShowParameter formShowParameter){
        ReportManageConfigInfo reportManageConfigInfo = null;
        // A null flag is treated as false by the check below.
        Boolean isVersion = (Boolean) formShowParameter.getCustomParam("isVersion");
        Object versionTimeObj = formShowParameter.getCustomParam("versionTime");
        Date versionTime = null;
        // The version time may arrive as a string or a Date. A parse failure is only logged, which
        // leaves it null and makes the method return null. Any other type fails the Date cast.
        if (versionTimeObj instanceof String){
            try {
                versionTime = HRDateTimeUtils.parseDate((String) versionTimeObj);
            } catch (ParseException e) {
                LOGGER.error("switchReportConfigHisVersion versionTime parse error: ", e);
            }
        }else {
            versionTime = (Date)versionTimeObj;
        }

        if (isVersion != null && isVersion && versionTime != null){
            // The cache is addressed by the page id of the show parameter, so it holds that page's
            // entries.
            IPageCache pageCache = new PageCache(formShowParameter.getPageId());
            // 缓存优先，配置详情从缓存取
            String reportManage = pageCache.get("reportManageConfigInfo");
            if (StringUtils.isNotEmpty(reportManage)) {
                // A cached config is returned as stored, without reloading or redoing the filter
                // steps below.
                return SerializationUtils.fromJsonString(reportManage, ReportManageConfigInfo.class);
            }

            // 获取当前报表在该时间点的历史版本配置
            ReportHisVersionConfigBo reportHisVersionConfigBo = ReportHisVersionService.getInstance().getReportHisVersionConfigBo(reportManageDy.getLong("id"), versionTime);
            if (reportHisVersionConfigBo == null){
                // With no history at that time, the current config is built from the given object,
                // and the name comes from its "name" field.
                reportManageConfigInfo = ReportManageUtil.getReportManageConfigInfo(reportManageDy);
                pageCache.put("name", reportManageDy.getString("name"));
            }else {
                reportManageConfigInfo = reportHisVersionConfigBo.getReportManageConfigInfo();
                // The assigned object is loaded as of versionTime, and then the calculated fields
                // saved in the history version are attached to it.
                AnObjDetailInfo anObjDetail = RptAnObjUtil.getAnObjDetail(reportHisVersionConfigBo.getAnObjId(), true, versionTime);
                anObjDetail.setReportCalFields(reportHisVersionConfigBo.getCalculateFieldBos());
                reportManageConfigInfo.setAssignObj(anObjDetail);
                pageCache.put("name", reportHisVersionConfigBo.getReportName());
            }

            String openFrom = (String)formShowParameter.getCustomParam("openFrom");
            Boolean onlyQueryResult = (Boolean)formShowParameter.getCustomParam("onlyQueryResult");
            String shareFilterRangeStr = (String)formShowParameter.getCustomParam("shareFilterRangeBoList");
            // Base data filters are converted first. The subscription and share handling then
            // produces the list that replaces the config's filters.
            ReportCenterUtil.transferBaseDataFilterToEnumFilter(reportManageConfigInfo.getFilter());
            List<FilterBo> filterBoList = ReportCenterUtil.handleMySubscribeAndShareFilter(openFrom,
                    onlyQueryResult, shareFilterRangeStr, versionTime, reportManageConfigInfo.getFilter());
            reportManageConfigInfo.setFilter(filterBoList);

            // Caching the result makes a later call for the same page take the early return above.
            pageCache.put("reportManageConfigInfo", SerializationUtils.toJsonString(reportManageConfigInfo));

            return reportManageConfigInfo;
        }
        return reportManageConfigInfo;
    }
}
