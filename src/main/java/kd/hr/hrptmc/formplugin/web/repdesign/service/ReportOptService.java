/*
 * Routes custom events raised by a report-design form plugin to seven helper services by event
 * name. The constructor builds every one of those services from the same plugin and cache service,
 * so anything one of them writes to the page cache can be read by the others. Most handlers get
 * the raw event-argument string. A few get values held here instead: the preset flag, the
 * report-manage id or the plugin itself. The lazy-load handler gets the whole event object. An
 * event whose name matches no branch does nothing.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.common.constant.repdesign.ReportOptConstants;

public class ReportOptService implements ReportOptConstants{

    /**
     * Used only when the "showReportDes" event opens the report description pop-up.
     */
    private final long rptManageId;
    /**
     * Used only by the "showDataFilter" event; that event's own arguments are not read.
     */
    private final boolean isSysPreset;
    private final AbstractFormPlugin plugin;

    private final ReportConfigService rptConfigService;
    private final ReportFieldService rptFieldService;
    private final ReportQueryService rptQueryService;
    private final ReportAnObjService rptAnObjService;
    private final ReportDataOptService rptDataOptService;

    private final ReportWorkService rptWorkService;

    private final ReportChartService rptChartService;

    /**
     * Every service shares this plugin and rptCacheService, so a value cached under a key such as
     * "reportConfigInfo" by one service is seen by all the others.
     */
    public ReportOptService(long rptManageId, boolean isSysPreset, AbstractFormPlugin plugin, ReportCacheService rptCacheService){
        this.rptManageId = rptManageId;
        this.isSysPreset = isSysPreset;
        this.plugin = plugin;
        this.rptConfigService = new ReportConfigService(plugin, rptCacheService);
        this.rptFieldService = new ReportFieldService(plugin, rptCacheService);
        this.rptQueryService = new ReportQueryService(plugin, rptCacheService);
        this.rptAnObjService = new ReportAnObjService(plugin, rptCacheService);
        this.rptDataOptService = new ReportDataOptService(plugin, rptCacheService);
        this.rptWorkService = new ReportWorkService(plugin, rptCacheService);
        this.rptChartService = new ReportChartService(plugin, rptCacheService);
    }

    /**
     * Compares the event name against fixed, case-sensitive literals in order, and the first match
     * runs. Because each literal is the receiver of equals, a null event name matches nothing and
     * is ignored rather than throwing.
     */
    public void customEvent(CustomEventArgs ceas){
        if ("clickMenuItem".equals(ceas.getEventName())){
            rptFieldService.clickMenuItem(ceas.getEventArgs());
        }
        else if ("setReportConfig".equals(ceas.getEventName())) {
            rptConfigService.setReportConfig(ceas.getEventArgs());
        }
        else if ("dragToRowOrColumn".equals(ceas.getEventName())) {
            rptFieldService.dragField(ceas.getEventArgs());
        }
        else if ("setFilterConfig".equals(ceas.getEventName())) {
            rptWorkService.setFilterConfig(ceas.getEventArgs());
        }
        else if ("indexOperate".equals(ceas.getEventName())){
            rptAnObjService.indexOperate(ceas.getEventArgs());
        }
        else if ("showDataFilter".equals(ceas.getEventName())) {
            // Passes the preset flag instead of the event arguments.
            rptWorkService.showDataFilterForm(isSysPreset);
        }
        else if ("changePagination".equals(ceas.getEventName())) {
            rptConfigService.setPageAndUpdateReport(ceas.getEventArgs());
        }
        else if ("updateData".equals(ceas.getEventName())) {
            // Takes no arguments: the no-argument updateData clears any cached drilling info and
            // then redraws the report from the first page.
            rptQueryService.updateData();
        }
        else if ("queryTotal".equals(ceas.getEventName())) {
            rptQueryService.queryTotal(ceas.getEventArgs());
        }
        else if ("queryTotalRow".equals(ceas.getEventName())) {
            rptQueryService.queryTotalRow(ceas.getEventArgs());
        }
        else if ("getChildNodes".equals(ceas.getEventName())) {
            rptQueryService.getTreeNodeChildInfos(ceas.getEventArgs());
        }
        else if ("changeFilterIndex".equals(ceas.getEventName())) {
            rptWorkService.setFilterIndex(ceas.getEventArgs());
        }
        else if ("showReportDes".equals(ceas.getEventName())) {
            rptWorkService.openRptMarkPop(rptManageId);
        }
        else if ("setRowStyle".equals(ceas.getEventName())) {
            rptConfigService.setRowStyle(ceas.getEventArgs());
        }
        else if ("openParamF7".equals(ceas.getEventName())) {
            // The plugin and the event name string are passed along with the arguments.
            rptWorkService.openParamF7(plugin, ceas.getEventArgs(),"openParamF7");
        }
        else if ("jumpConfig".equals(ceas.getEventName())) {
            rptDataOptService.showJumpConfigPage();
        }
        else if ("setReportJumpConfig".equals(ceas.getEventName())) {
            rptDataOptService.setJumpConfig(ceas.getEventArgs());
        }
        else if ("clickLink".equals(ceas.getEventName())) {
            rptDataOptService.jumpReport(ceas.getEventArgs());
        }
        else if ("drilling".equals(ceas.getEventName())) {
            rptDataOptService.drillingReport(ceas.getEventArgs());
        }
        else if ("drillingDrl".equals(ceas.getEventName())){
            rptAnObjService.setDrillingDrl(ceas.getEventArgs());
        }
        else if ("openBaseDataF7".equals(ceas.getEventName())) {
            rptDataOptService.openBaseDataF7(ceas.getEventArgs());
        }
        else if ("splitDate".equals(ceas.getEventName())) {
            rptAnObjService.openSplitDate(ceas.getEventArgs());
        }
        else if ("getMoreData".equals(ceas.getEventName())) {
            // Hands over the whole event object, because getLazyLoadData parses the arguments
            // itself.
            rptQueryService.getLazyLoadData(ceas);
        }
        else if ("setFilterDisplayName".equals(ceas.getEventName())) {
            rptWorkService.setFilterName(ceas.getEventArgs());
        }
        else if ("updateWorkRptInfo".equals(ceas.getEventName())) {
            rptWorkService.setWorkRpt(ceas.getEventArgs());
        }
        else if("addLegend".equals(ceas.getEventName())) {
            rptConfigService.addLegend(ceas.getEventArgs());
        }
        else if("deleteLegend".equals(ceas.getEventName())) {
            // Deleting a legend needs no arguments.
            rptConfigService.delLegend();
        }
        else if("setChartConfig".equals(ceas.getEventName())) {
            rptChartService.setChartConfig(ceas.getEventArgs());
        }
    }


}
