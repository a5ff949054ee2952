/*
 * Handles report page actions: showing and storing jump configs, following a jump link, opening a
 * base data F7 and drilling into a report. Each action reads state through the shared cache
 * service, may update the report config, and writes it back. Drilling then reloads data through a
 * query service built on the same plugin and cache service, so the reload sees the config just
 * cached.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;

public class ReportDataOptService extends ReportService {

    /**
     * Shares this service's cache service, so updateData reads the drilling info stored just
     * before the call.
     */
    private ReportQueryService rptQueryService;

    public ReportDataOptService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.rptQueryService = new ReportQueryService(plugin, rptCacheService);
    }

    /**
     * 查看配置跳转报表
     */
    public void showJumpConfigPage() {
        // Payload handed to invokeControl. Its "method" entry carries this action's name.
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        dataMap.put("method", "showJumpConfigPage");
        // 获取报表实体配置信息
        ReportManageConfigInfo reportManageConfigInfo =
            this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        // The assigned object's id is a string parsed as a long; a non-numeric id throws
        // NumberFormatException.
        String anObjId = reportManageConfigInfo.getAssignObj().getAnObj().getId();
        // 获取当前实体下的所有报表
        List<Map<String, Object>> jumpReportList =
            ReportJumpConfigService.getInstance().queryReportsByAnObjId(Long.parseLong(anObjId));
        dataMap.put("jumpReportList", jumpReportList);
        // 获取报表配置信息
        ReportConfigInfo reportConfigInfo = reportManageConfigInfo.getReportConfig();
        List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
        boolean hasNotExistReportId = ReportJumpConfigService.getInstance()
            .setJumpRuleSourceFieldDisplayName(reportJumpConfigList, reportManageConfigInfo);
        // When the service reports a missing target report, the user gets a tip. The list is then
        // set back on the report config and the whole manage config is cached again.
        if (hasNotExistReportId) {
            this.plugin.getView()
                .showTipNotification(ResManager.loadKDString("目标报表已被删除或调整，跳转功能已失效，请联系报表管理员处理。",
                    "ReportManageEditPlugin_26", "hrmp-hrptmc-formplugin"));
            reportConfigInfo.setReportJumpConfigList(reportJumpConfigList);
            this.putPageCache("reportManageConfigInfo", reportManageConfigInfo);
        }
        dataMap.put("reportJumpConfigList", reportJumpConfigList);
        dataMap.put("time", new Date());
        invokeControl(dataMap);
    }

    /**
     * 缓存跳转配置信息
     */
    public void setJumpConfig(String args) {
        // Each ruleGroup arrives as a JSON array string and is flattened to a comma-joined string,
        // for example ["a","b"] becomes "a,b".
        List<ReportJumpConfigBo> reportJumpConfigBos = JSON.parseArray(args, ReportJumpConfigBo.class);
        // 获取报表配置信息
        ReportConfigInfo reportConfigInfo = this.getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        reportJumpConfigBos.forEach(configBo->{
            List<String> ruleGroups = JSON.parseArray(configBo.getRuleGroup(), String.class);
            configBo.setRuleGroup(String.join(",", ruleGroups));
        });
        // 设置跳转配置信息
        reportConfigInfo.setReportJumpConfigList(reportJumpConfigBos);
        this.putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * 跳转报表
     */
    public void jumpReport(String data) {
        ReportManageConfigInfo reportManageConfigInfo =
            this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        Map<String, Object> dataMap = SerializationUtils.fromJsonString(data, Map.class);
        FormShowParameter formShowParameter;
        // A chart click carries one map of field to value. Any other click carries a list of row
        // maps plus the clicked field name.
        if ("chart".equals(dataMap.get("type"))) {
            Map<String, String> allFieldData = (Map<String, String>)dataMap.get("value");
            formShowParameter = ReportJumpConfigService.getInstance().chartClickLink(allFieldData, reportManageConfigInfo, Collections.emptyList());
        } else {
            List<Map<String, String>> allFieldData = (List<Map<String, String>>)dataMap.get("value");
            formShowParameter = ReportJumpConfigService.getInstance().clickLink((String)dataMap.get("field"), allFieldData,
                reportManageConfigInfo, Collections.emptyList());
        }
        // A null show parameter means the target cannot be opened, so a tip is shown in its place.
        if (formShowParameter == null) {
            this.plugin.getView()
                .showTipNotification(ResManager.loadKDString("目标报表已被删除或调整，跳转功能已失效，请联系报表管理员处理。",
                    "ReportManageEditPlugin_26", "hrmp-hrptmc-formplugin"));
        }else {
            this.plugin.getView().showForm(formShowParameter);
        }
    }

    /**
     * 打开基础资料F7
     */
    public void openBaseDataF7(String data) {
        Map<String, Object> dataMap = SerializationUtils.fromJsonString(data, Map.class);
        //  参数缓存当前点击索引
        this.putPageCache("openBaseDataF7_index", String.valueOf(dataMap.get("index")));
        // 打开基础资料F7
        ReportManagePopUtil.openBaseDataF7(this.plugin, (String)dataMap.get("baseDataNum"));
    }

    /**
     * 穿透报表
     */
    public void drillingReport(String drillingInfoStr) {
        DrillingInfo drillingInfo = (DrillingInfo)SerializationUtils.fromJsonString(drillingInfoStr, DrillingInfo.class);
        // 获取报表配置信息
        ReportConfigInfo reportConfigInfo = this.getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        // Drilling info must be cached before updateData runs, because the query reads it from the
        // cache.
        reportConfigInfo.setDrillingInfo(drillingInfo);
        this.putPageCache("reportConfigInfo", reportConfigInfo);
        this.rptQueryService.updateData(true);
    }

}
