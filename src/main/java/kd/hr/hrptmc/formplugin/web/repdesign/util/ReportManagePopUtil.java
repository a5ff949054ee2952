/*
 * Static helpers that open the report designer's pop-up forms. Each method builds a show
 * parameter, fills its custom params from the arguments or from the calling plugin's view, model
 * and page cache (mostly as JSON strings), picks a show type and opens the form on the caller's
 * view. Most methods register a CloseCallBack on the calling plugin, and its action key is how
 * that plugin routes the returned value. Several openers force the child into VIEW status when the
 * caller's "issyspreset" value is true or the caller itself is in VIEW status. getFieldInfo finds
 * the clicked row or column config for three of the openers.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBillHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexDimMapBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalRowConfigBo;
import kd.hr.hrptmc.formplugin.web.repdesign.SetReportMarkPlugin;

/**
 * 报表设计页面类，弹出工具类
 *
 */
public class ReportManagePopUtil {

    /**
     * Action keys given to CloseCallBack, which the calling plugin matches when a pop-up closes.
     * Several openers append "_" plus the operate area, so the handler sees keys such as
     * "setdisplayname_row" or "fieldsort_col" and must split off the suffix rather than compare
     * against the bare constant.
     */
    public final static String CALLBACK_KEY_SETDISPLAYNAME = "setdisplayname";
    public final static String CALLBACK_KEY_SETDATAFORMAT = "setdataformat";
    public final static String CALLBACK_KEY_SETDISPLAYMODE = "setdisplaymode";
    public final static String CALLBACK_KEY_SETDISPLAYSCHEME = "setdisplayscheme";
    public final static String CALLBACK_KEY_SETRPTMARK = "setrptmark";
    public final static String CALLBACK_KEY_EDITREPORT = "editreport";
    public final static String CALLBACK_KEY_CUSTOMSORT = "customsort";
    public final static String CALLBACK_KEY_FIELDSORT = "fieldsort";
    public final static String CALLBACK_KEY_DATAFILTER = "dataFilter";
    public final static String CALLBACK_KEY_BASEDATA_F7 = "baseDataF7";
    public final static String CALLBACK_KEY_SPLIT_DATE = "splitDate_f7";
    public final static String CALLBACK_KEY_MOVE_TO = "moveto";

    /**
     * Action key returned when the quick-publish pop-up opened by openPublishRptPop closes.
     */
    public static final String CALLBACK_KEY_PUBLISH_TO_RPTCENTER = "publishrpt";

    /**
     * 打开报表预览页面
     *
     * @param plugin
     * @param reportManage
     * @param reportMark
     */
    public static void openPreViewPage(AbstractFormPlugin plugin, String reportManage, String reportMark) {
        // The preview opens in a new main tab rather than as a modal and registers no close
        // callback, so nothing is handed back to the designer. The report config and mark arrive
        // already serialized as strings and are passed through unchanged.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_report_preview");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("reportManageConfigInfo", reportManage);
        showParameter.setCustomParam("mark_is_report_preview", "true");
        showParameter.setCustomParam("reportMarkInfo", reportMark);
        showParameter.setHasRight(true);
        plugin.getView().showForm(showParameter);
    }

    /**
     * 打开过滤页面
     *
     * @param plugin
     */
    public static void openFilter(AbstractFormPlugin plugin, ReportManageConfigInfo reportManageConfigInfo, String controlType) {
        // The "type" param is added only when both the manage config and its report config are
        // non-null; otherwise the filter form gets controlType alone. The close key is the literal
        // "filterConfig", not one of the constants above.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_filter");
        parameter.setCustomParam("controlType", controlType);
        if ((reportManageConfigInfo != null) && (reportManageConfigInfo.getReportConfig() != null)) {
            String type = reportManageConfigInfo.getReportConfig().getType();
            parameter.setCustomParam("type", type);
        }
        parameter.setCloseCallBack(new CloseCallBack(plugin, "filterConfig"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The page id is derived from the caller's page id, e.g. caller page "p1" gives
        // "p1_hrptmc_filter", so every filter pop-up opened from the same designer page uses the
        // same page id.
        String pageId = plugin.getView().getPageId() + "_" + "hrptmc_filter";
        parameter.setPageId(pageId);
        OpenStyle openStyle = parameter.getOpenStyle();
        StyleCss cssValue = new StyleCss();
        // An auto height lets the modal size itself to its content instead of a fixed height.
        cssValue.setHeight("auto");
        openStyle.setInlineStyleCss(cssValue);
        plugin.getView().showForm(parameter);
    }

    /**
     * 打开预置指标维度映射
     *
     * @param plugin
     * @param currIndexNumber
     * @param dimMapBos
     */
    public static void openPreIndexDimMap(AbstractFormPlugin plugin, String currIndexNumber, List<PresetIndexDimMapBo> dimMapBos) {
        // The designer's page id is passed as reportPageId together with the current index number
        // and the serialized mapping list; results come back under the key
        // "openPresetIndexDimMap".
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_preindexdimmap");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("reportPageId", plugin.getView().getPageId());
        showParameter.setCustomParam("currIndexNumber", currIndexNumber);
        showParameter.setCustomParam("presetIndexDimMapBos", SerializationUtils.toJsonString(dimMapBos));
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "openPresetIndexDimMap"));
        plugin.getView().showForm(showParameter);
    }

    /**
     * 打开编辑报表弹窗
     *
     * @param plugin
     * @param reportBillHeadInfo
     */
    public static void openEditReportPop(AbstractFormPlugin plugin, ReportBillHeadInfo reportBillHeadInfo) {
        // The child first inherits the caller's status. The check below then overrides it to VIEW.
        // "issyspreset" must hold a non-null Boolean, because the cast value is unboxed in the
        // condition.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_newreport");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCaption(
                ResManager.loadKDString("编辑报表", "ReportManageEditPlugin_6", "hrmp-hrptmc-formplugin", new Object[0]));
        // Unlike most params in this class, the bill head info is passed as an object rather than
        // a JSON string.
        parameter.setCustomParam("billHeadInfo", reportBillHeadInfo);
        parameter.setStatus(plugin.getView().getFormShowParameter().getStatus());
        if ((Boolean) plugin.getView().getModel().getValue("issyspreset") ||
                "VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString())) {
            parameter.setCustomParam("reportStatus", "VIEW");
            parameter.setStatus(OperationStatus.VIEW);
        }
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_EDITREPORT));
        plugin.getView().showForm(parameter);
    }

    /**
     * 打开过滤基础资料过滤页面
     *
     * @param plugin
     */
    public static void openBaseDataF7(AbstractFormPlugin plugin, String baseDataNum) {
        // Builds a lookup list for whatever base data entity number the caller passes. The
        // selected rows return through the "baseDataF7" callback.
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(baseDataNum, true);
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_BASEDATA_F7));
        plugin.getView().showForm(listShowParameter);
    }

    /**
     * 打开过滤拆分日期页面
     *
     * @param plugin
     */
    public static void openSplitDate(AbstractFormPlugin plugin, String fieldAlias, String reportManageStr) {
        // The field alias names which date field is split. The whole report config travels as the
        // already-serialized string from the caller.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_filtersplitdate");
        parameter.setCustomParam("fieldAlias", fieldAlias);
        parameter.setCustomParam("reportManageConfigInfo", reportManageStr);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SPLIT_DATE));
        plugin.getView().showForm(parameter);
    }


    /**
     * 过滤表单的对象筛选打开
     *
     * @param plugin
     * @param reportManageConfigInfo
     * @param isView
     */
    public static void openDataFilterForm(AbstractFormPlugin plugin, ReportManageConfigInfo reportManageConfigInfo, boolean isView) {
        // The analysis object id is stored as a string and parsed to a long here. A non-numeric id
        // throws NumberFormatException, and the config must have an assign object with an analysis
        // object.
        FormShowParameter showParam = new FormShowParameter();
        showParam.setFormId("hrptmc_datafilter");
        //对象ID
        showParam.setCustomParam("anObjId", Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId()));
        String dataFilterValue = reportManageConfigInfo.getDataFilter();
        showParam.setCustomParam("datafilter", dataFilterValue);
        // Read-only is decided by the caller's flag here, not by the issyspreset check used in
        // other openers.
        if (isView) {
            showParam.setStatus(OperationStatus.VIEW);
        }
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        showParam.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_DATAFILTER));
        plugin.getView().showForm(showParam);
    }

    /**
     * 汇总算法打开页面
     *
     * @param plugin
     * @param formId
     * @param rptManageConfigInfo
     * @param dimFields
     * @param indexFields
     * @param rowOrCol
     */
    public static void openSummaryAlgorithm(AbstractFormPlugin plugin, String formId, ReportManageConfigInfo rptManageConfigInfo, List<FieldInfo> dimFields, List<FieldInfo> indexFields, String rowOrCol) {
        // The caller supplies the form id, and the same id is used as the close-callback key
        // below, so the handler receives the form id itself as the action.
        ReportConfigInfo reportConfigInfo = rptManageConfigInfo.getReportConfig();
        //汇总算法
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        Boolean isSysPreset = (Boolean) plugin.getView().getModel().getValue("issyspreset");

        // isSysPreset is unboxed here, so a null "issyspreset" value would throw before the status
        // check.
        if (isSysPreset || "VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString())) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
        // 维度字段
        formShowParameter.setCustomParam("dimFields", SerializationUtils.toJsonString(dimFields));
        // 指标字段
        formShowParameter.setCustomParam("indexFields", SerializationUtils.toJsonString(indexFields));
        // Only the exact value "row" takes the total-row branch. Any other value, including null,
        // shows column totals from algorithmCol, or passes null when no column algorithm is set.
        if (HRStringUtils.equals(rowOrCol, "row")) {
            // 展示行的合计信息
            ReportTotalRowConfigBo reportTotalRowConfigBo = SummaryAlgorithmUtil.reportConfigInfo2ReportTotalRowConfig(reportConfigInfo);
            formShowParameter.setCustomParam("reportTotalConfig", SerializationUtils.toJsonString(reportTotalRowConfigBo));

            // The virtual-entity total-row flag is sent only when a virtual config exists.
            // Otherwise the param is left unset.
            if (rptManageConfigInfo.getVirtualConfigInfo() != null) {
                formShowParameter.setCustomParam("virtualEntityEnableTotalRow", rptManageConfigInfo.getVirtualConfigInfo().getTotalRow());
            }

        } else {
            // 展示列的合计信息
            formShowParameter.setCustomParam("reportTotalConfig", null != reportConfigInfo.getAlgorithmCol() ?
                    SerializationUtils.toJsonString(reportConfigInfo.getAlgorithmCol()) : null);

        }
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * 排序弹窗
     *
     * @param plugin
     * @param fieldInfoStr
     * @param items
     */
    public static void openFieldSortPop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo, String fieldInfoStr, List<ComboItem> items) {
        // The combo items become the "fieldList" JSON. The close key carries the area, e.g. area
        // "row" gives "fieldsort_row".
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setfieldsort");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("operateArea", operateInfo.getOperateArea());
        parameter.setCustomParam("fieldInfo", fieldInfoStr);
        parameter.setCustomParam("fieldList", SerializationUtils.toJsonString(items));
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_FIELDSORT + "_" + operateInfo.getOperateArea()));
        plugin.getView().showForm(parameter);

    }

    /**
     * 打开自定义排序设置
     *
     * @param plugin
     * @param operateInfo
     * @param fieldInfoStr
     */
    public static void openCustomSortPop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo, String fieldInfoStr) {
        // Expects the page cache to already hold "anObjDetailInfo" as JSON from earlier designer
        // work. Its analysis object id is passed as returned, without the Long parsing used in
        // openDataFilterForm.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setcustomsort");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("operateArea", operateInfo.getOperateArea());
        parameter.setCustomParam("fieldInfo", fieldInfoStr);
        String anObjDetailStr = plugin.getView().getPageCache().get("anObjDetailInfo");
        AnObjDetailInfo anObjDetailInfo =
                (AnObjDetailInfo) SerializationUtils.fromJsonString(anObjDetailStr, AnObjDetailInfo.class);
        parameter.setCustomParam("anObjId", anObjDetailInfo.getAnObj().getId());
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_CUSTOMSORT + "_" + operateInfo.getOperateArea()));
        plugin.getView().showForm(parameter);
    }

    /**
     * 展示模式设置
     *
     * @param plugin
     * @param operateInfo
     * @param rptManageConfigInfo
     */
    public static void openSetDisplayModePop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo, ReportManageConfigInfo rptManageConfigInfo) {
        // fieldInfo is looked up from the config's own rows and columns. It can be null when the
        // clicked alias matches none of them.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setdisplaymode");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("reportConfigInfo", SerializationUtils.toJsonString(rptManageConfigInfo.getReportConfig()));
        parameter.setCustomParam("fieldInfo", getFieldInfo(operateInfo, new ReportHeadRowAndColCfgInfo(rptManageConfigInfo.getRows(), rptManageConfigInfo.getColumns())));
        parameter.setCustomParam("filterBoList", SerializationUtils.toJsonString(rptManageConfigInfo.getFilter()));

        // 是否是多工作集报表
        boolean mulWorkRpt = rptManageConfigInfo.getWorkRpt().size() > 1;
        parameter.setCustomParam("mulWorkRpt", mulWorkRpt);

        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETDISPLAYMODE));
        plugin.getView().showForm(parameter);
    }

    /**
     * 设置字段数据格式弹窗
     *
     * @param plugin
     * @param operateInfo
     * @param rowAndColumnCfgInfo
     */
    public static void openSetDataFormatPop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo, ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo) {
        // Passes the clicked field's config and its area. The close key is suffixed with the area,
        // e.g. "setdataformat_col".
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setdataformat");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("fieldInfo", getFieldInfo(operateInfo, rowAndColumnCfgInfo));
        parameter.setCustomParam("fieldArea", operateInfo.getOperateArea());
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETDATAFORMAT + "_" + operateInfo.getOperateArea()));
        plugin.getView().showForm(parameter);
    }

    /**
     * 设置过滤字段显示名称弹窗
     *
     * @param plugin
     * @param filterDataBo
     */
    public static void openFilterSetDisplayNamePop(AbstractFormPlugin plugin, FilterDataBo filterDataBo) {
        // Reuses the display-name form for filter fields, using the fixed area "filter" and the
        // separate key "setFilterDisplayName", so its result is not confused with row or column
        // renames.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setdisplayname");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("fieldInfo", SerializationUtils.toJsonString(filterDataBo));
        parameter.setCustomParam("fieldArea", "filter");
        parameter.setCloseCallBack(new CloseCallBack(plugin, "setFilterDisplayName"));
        plugin.getView().showForm(parameter);
    }

    /**
     * 设置字段显示名称弹窗
     *
     * @param plugin
     * @param operateInfo
     * @param rowAndColumnCfgInfo
     */
    public static void openSetDisplayNamePop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo, ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo) {
        // The same form as the filter variant, but fieldInfo comes from getFieldInfo and the close
        // key is "setdisplayname_" plus the area.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setdisplayname");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("fieldInfo", getFieldInfo(operateInfo, rowAndColumnCfgInfo));
        parameter.setCustomParam("fieldArea", operateInfo.getOperateArea());
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETDISPLAYNAME + "_" + operateInfo.getOperateArea()));
        plugin.getView().showForm(parameter);
    }

    /**
     * 展示选中移动页面
     *
     * @param plugin
     * @param selectSeq
     */
    public static void openMoveTo(AbstractFormPlugin plugin, int selectSeq) {
        // Here the sequence comes before the key, so selecting row 3 yields "3_moveto". That is
        // the reverse of the suffix style used by the other openers.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_moveto");
        parameter.setCustomParam("selectSeq", selectSeq);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, selectSeq + "_" + CALLBACK_KEY_MOVE_TO));
        plugin.getView().showForm(parameter);
    }

    /**
     * 展示方案设置弹窗
     */
    public static void openDisplaySchemePop(AbstractFormPlugin plugin, ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo,
                                            DisplaySchemeInfo displaySchemeInfo) {
        // Both the head row/column config and the current scheme are sent as JSON. Read-only
        // status follows the same issyspreset-or-VIEW rule as the edit-report pop-up.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setdisplayscheme");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("reportHeadRowAndColCfgInfo", SerializationUtils.toJsonString(rowAndColumnCfgInfo));
        parameter.setCustomParam("displaySchemeInfo", SerializationUtils.toJsonString(displaySchemeInfo));
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETDISPLAYSCHEME));
        if ((Boolean) plugin.getView().getModel().getValue("issyspreset") || "VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString())) {
            parameter.setCustomParam("reportStatus", "VIEW");
            parameter.setStatus(OperationStatus.VIEW);
        }
        plugin.getView().showForm(parameter);
    }

    /**
     * 报表标识点击事件弹窗出来的报表选择标识的界面
     *
     * @param plugin
     * @param rptManageId
     * @param reportMarkInfo
     */
    public static void openRptMarkPop(AbstractFormPlugin plugin, Long rptManageId, ReportMarkInfo reportMarkInfo) {
        // A BaseShowParameter is used here so a saved mark record can be opened by primary key.
        BaseShowParameter parameter = new BaseShowParameter();
        // Mark info already in memory wins and is sent as JSON. Only when it is absent is the
        // stored mark id looked up for the report, and a pk is set only if that id is not empty.
        // With neither, the form opens with no mark data.
        if (null != reportMarkInfo) {
            parameter.setCustomParam(SetReportMarkPlugin.REPORT_MARK, SerializationUtils.toJsonString(reportMarkInfo));
        } else {
            long reportMarkId = ReportManageService.getReportMarkId(rptManageId);
            if (IDStringUtils.idNotEmpty(reportMarkId)) {
                parameter.setPkId(reportMarkId);
            }
        }
        parameter.setFormId("hrptmc_reportmark");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        // This literal equals the value of CALLBACK_KEY_SETRPTMARK.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "setrptmark"));
        if ((Boolean) plugin.getView().getModel().getValue("issyspreset") ||
                "VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString())) {
            parameter.setCustomParam("reportStatus", "VIEW");
            parameter.setStatus(OperationStatus.VIEW);
        }
        plugin.getView().showForm(parameter);
    }

    /**
     * 报表帮助点击事件弹窗出来的报表帮助的界面
     *
     * @param plugin
     * @param rptManageId
     * @param reportMark
     */
    public static void openRptHelpPop(AbstractFormPlugin plugin, Long rptManageId, String reportMark) {
        // No close callback is registered, so the help form returns nothing to the designer.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_reporthelp");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        // Long.toString takes a primitive, so a null rptManageId is unboxed and throws
        // NullPointerException.
        parameter.setCustomParam("rptmanage", Long.toString(rptManageId));
        parameter.setCustomParam("reportMarkInfo", reportMark);
        plugin.getView().showForm(parameter);
    }


    /**
     * 获取设置名称弹窗需要的参数，就是选中那一行的数据
     *
     * @param operateInfo
     * @param rowAndColumnCfgInfo
     * @return
     */
    public static String getFieldInfo(RowOrColClickOptInfo operateInfo, ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo) {
        // fieldAlias must be non-null, since equals is called on it.
        String fieldAlias = operateInfo.getFieldAlias();
        // Area "row" searches row configs by their group name's alias, and every other area
        // searches column field configs by alias. The first match is serialized and returned. For
        // example, area "col" with alias "f1" returns the JSON of the column whose numberAlias is
        // "f1".
        if ("row".equals(operateInfo.getOperateArea())) {
            //行表头弹窗设置传参，要传行配置对象
            List<RowFieldInfo> rows = rowAndColumnCfgInfo.getRows();
            for (RowFieldInfo rowFieldInfo : rows) {
                if (fieldAlias.equals(rowFieldInfo.getGroupName().getNumberAlias())) {
                    return SerializationUtils.toJsonString(rowFieldInfo);
                }
            }
        } else {
            // 列表头弹窗设置传参，要传字段配置对象
            List<FieldInfo> columns = rowAndColumnCfgInfo.getColumns();
            for (FieldInfo fieldInfo : columns) {
                if (fieldAlias.equals(fieldInfo.getNumberAlias())) {
                    return SerializationUtils.toJsonString(fieldInfo);
                }
            }
        }
        // Reached when no row or column carries the alias. Callers then pass a null fieldInfo to
        // the pop-up.
        return null;
    }

    /**
     * 新报表快速发布
     *
     *
     * @param plugin
     */
    public static void openPublishRptPop(AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_publish2rpt");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        // The report's id, number and name are read from the designer's current model, so they
        // reflect any unsaved edits shown on the page.
        parameter.setCustomParam("rptmanageid", plugin.getView().getModel().getValue("id"));
        parameter.setCustomParam("rptmanagenumber", plugin.getView().getModel().getValue("number"));
        // Only the value for the current locale of the multilingual name is sent, not every
        // translation.
        parameter.setCustomParam("rptmanagename", plugin.getView().getModel().getDataEntity().getLocaleString("name").getLocaleValue());
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_PUBLISH_TO_RPTCENTER));
        plugin.getView().showForm(parameter);
    }


}
