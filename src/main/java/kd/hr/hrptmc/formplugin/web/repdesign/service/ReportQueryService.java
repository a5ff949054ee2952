/*
 * Runs report queries for the design page and sends the results to the front-end control through
 * invokeControl as callback objects. Each query reads the report manage configuration from the
 * page cache key "reportManageConfigInfo" and usually builds its parameters through
 * ReportQueryUtil. Drilling state is kept separately in the cached "reportConfigInfo": a plain
 * refresh clears it, and the total queries overwrite it when they receive a non-empty drilling
 * string. In updateData and getLazyLoadData a failure is logged and answered with a hide-loading
 * callback. In updateData a KDBizException is then rethrown.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.opt.HideLoadingCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgLazyLoadInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptLazyLoadCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeInfo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;

public class ReportQueryService extends ReportService{

    private final static Log LOGGER = LogFactory.getLog(ReportQueryService.class);

    /**
     * Acts as a gate: updateData and getLazyLoadData query only when checkPreIdx returns true, and
     * otherwise send no callback at all.
     */
    private final PreIndexReportPageHandler preIndexHandler;


    public ReportQueryService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.preIndexHandler = new PreIndexReportPageHandler(plugin);
    }


    /**
     * A plain refresh drops any drilling info first. If nothing is cached, a new empty
     * ReportConfigInfo is stored, so the key exists afterwards.
     */
    public void updateData(){
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        reportConfigInfo.setDrillingInfo(null);
        putPageCache("reportConfigInfo", reportConfigInfo);
        //普通刷新
        updateData(false);

    }

    /**
     * The drilling flag is not read here; it is only carried into the draw callback.
     */
    public void updateData(boolean drilling){
        try {
            String reportManageStr=getPageCache("reportManageConfigInfo");
            // Saves the configuration JSON exactly as it was before the page reset below, and does
            // so even when the pre-index check then fails.
            putPageCache("oldReportManageConfigInfo", reportManageStr);
            ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString(reportManageStr, ReportManageConfigInfo.class);
            if(preIndexHandler.checkPreIdx(reportManageConfigInfo)) {
                // The page must be reset and written back before getReportInfo reads currentPage.
                // With page 1 and page size 20, the query starts at offset 0.
                reportManageConfigInfo.getReportConfig().setCurrentPage(1);
                putPageCache("reportManageConfigInfo", reportManageConfigInfo);
                ReportInfo reportInfo = getReportInfo(reportManageConfigInfo);
                invokeControl(new RptDrawOptCallBackInfo(reportInfo, reportManageConfigInfo, drilling));
            }
        } catch (ReportQueryBizException exception) {
            LOGGER.error("queryData error:", exception);
            plugin.getView().showTipNotification(exception.getMessage());
            invokeControl(new HideLoadingCallBackInfo());
        } catch (KDBizException exception) {
            LOGGER.error("updateData error:", exception);
            //隐藏加载中图标
            invokeControl(new HideLoadingCallBackInfo());
            throw exception;
        } catch (Exception e) {
            LOGGER.error("updateData error:", e);
            //隐藏加载中图标
            invokeControl(new HideLoadingCallBackInfo());
        }
    }


    /**
     * Stores the drilling string first, then asks ReportQueryUtil for the row total with offset 0,
     * limit 100 and a null page id. It draws only the total, tagged with the current work report
     * id. Errors are only logged here; no hide-loading callback is sent.
     */
    public void queryTotal(String drillingStr){
        //更新钻取配置，再执行合计查询
        updateDrilling(drillingStr);
        //获取报表总数
        try {
            //总数
            ReportInfo reportInfo = new ReportInfo();
            ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());

            ReportQueryParamInfo reportQueryParamInfo = ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, 0, 100, null);
            reportInfo.setTotal(ReportQueryUtil.getReportTotal(reportQueryParamInfo));

            invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL , reportInfo, reportManageConfigInfo.getCurWorkRpt().getWorkRptId()));

        } catch (Exception e) {
            LOGGER.error("queryTotal error:", e);
        }
    }

    /**
     * A null or empty string leaves the cached drilling info unchanged. Otherwise the parsed
     * DrillingInfo replaces whatever was stored.
     */
    private void updateDrilling(String drillingStr) {
        if(StringUtils.isNotEmpty(drillingStr)){
            DrillingInfo drillingInfo = SerializationUtils.fromJsonString(drillingStr, DrillingInfo.class);
            ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
            reportConfigInfo.setDrillingInfo(drillingInfo);
            putPageCache("reportConfigInfo", reportConfigInfo);
        }
    }

    @ExcludeFromJacocoGeneratedReport
    public void queryTotalRow(String drillingStr){
        updateDrilling(drillingStr);

        try {
            //获取字段行
            ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());

            ReportQueryParamInfo reportQueryParamInfo = ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, 0, 100, null);
            invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL_ROW, ReportQueryUtil.getReportTotalRows(reportQueryParamInfo), reportManageConfigInfo.getCurWorkRpt().getWorkRptId()));
        } catch (Exception e) {
            LOGGER.error("queryTotalRow error:", e);
        }
    }



    /**
     * Turns the 1-based current page into an offset: page 3 with page size 50 gives start 100 and
     * limit 50. The resulting page is also cached under "reportInfo".
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo){
        ReportConfigInfo reportConfig = reportManageConfigInfo.getReportConfig();
        int currentPage = reportConfig.getCurrentPage();
        int pageSize = reportConfig.getPageSize();
        ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, (currentPage-1) * pageSize, pageSize);

        putPageCache("reportInfo", reportInfo);

        return reportInfo;
    }
    /**
     * Passes the view's page id, whereas the total queries pass null.
     */
    private ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, int start, int limit){
        ReportQueryParamInfo reportQueryParamInfo = ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, start, limit, plugin.getView().getPageId());
        return ReportQueryUtil.getReportInfo(reportQueryParamInfo);
    }

    @ExcludeFromJacocoGeneratedReport
    public void getTreeNodeChildInfos(String rptShowChildNodeInfoStr){
        RptShowChildNodeInfo rptShowChildNodeInfo = SerializationUtils.fromJsonString(rptShowChildNodeInfoStr, RptShowChildNodeInfo.class);
        String parentId = rptShowChildNodeInfo.getParentId();
        long parentOrgId = rptShowChildNodeInfo.getParentOrgId();
        int currentLevel = rptShowChildNodeInfo.getCurrentLevel();


            //获得报表配置
            ReportManageConfigInfo reportManageConfigInfo =  getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
            if(reportManageConfigInfo == null) {
                LOGGER.error("getTreeNodeChildInfos_reportManageConfigInfo_is_null");
                return;
            }
            List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
            if(rows != null && !rows.isEmpty()) {
                RowFieldInfo rowFieldInfo = rows.get(0);
                //行管理组织汇总信息
                AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
                // The current date and the organisation field's alias and path are set only when
                // the first row field's display mode is "tree". The tree flag, parent org id and
                // level below are set in every case.
                if ("tree".equals(rowFieldInfo.getGroupName().getDisplayMode())) {
                    adminOrgSummaryInfo.setDate(new Date());
                    adminOrgSummaryInfo.setAdminOrgFieldAlias(rowFieldInfo.getGroupName().getNumber());
                    adminOrgSummaryInfo.setAdminOrgFieldFullPath(rowFieldInfo.getGroupName().getFieldPath());
                }
                adminOrgSummaryInfo.setTreeShow(true);
                //设置父节点id
                adminOrgSummaryInfo.addAndClearOldAdminOrgId(parentOrgId);
                //当前层级
                adminOrgSummaryInfo.setCurrentLevel(currentLevel);


                // These parameters are built directly rather than through getReportQueryParamInfo,
                // with the query-cache flag and the page id set explicitly.
                ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();
                reportQueryParamInfo.setQueryCache(true);
                reportQueryParamInfo.setPageId(plugin.getView().getPageId());
                reportQueryParamInfo.setReportManageConfigInfo(reportManageConfigInfo);
                reportQueryParamInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);

                List<Map<String, Object>> childNodes = ReportQueryUtil.getReportTreeChildrenInfo(reportQueryParamInfo, parentId);
                //回调
                invokeControl(new RptShowChildNodeCallBackInfo(childNodes));
            } else {
                LOGGER.error("getTreeNodeChildInfos_row_is_empty");
            }
    }

    @ExcludeFromJacocoGeneratedReport
    public void getLazyLoadData(CustomEventArgs ceas) {
            RptCfgLazyLoadInfo rptCfgLazyLoadInfo = SerializationUtils.fromJsonString(ceas.getEventArgs(), RptCfgLazyLoadInfo.class);
            Integer startIndex = rptCfgLazyLoadInfo.getStartIndex();
        try {
            String reportManageStr=getPageCache("reportManageConfigInfo");
            ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString(reportManageStr, ReportManageConfigInfo.class);
            if(preIndexHandler.checkPreIdx(reportManageConfigInfo)) {
                //每次取100
                ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, startIndex, 100);
                // The cached "reportInfo" is replaced by this 100-row slice alone.
                putPageCache("reportInfo", reportInfo);
                invokeControl(new RptLazyLoadCallBackInfo(reportInfo));
            }
        } catch (Exception e) {
            //隐藏加载中图标
            invokeControl(new HideLoadingCallBackInfo());
            LOGGER.error("getMoreData error:", e);
        }
    }
}
