/*
 * Handles report-designer events for workbooks and filters by editing the report configuration
 * held in the page cache and pushing the result back to the page. Workbook add, delete and switch
 * all rework the workbook list inside the cached "reportManageConfigInfo", cache that list under
 * "workRptInfo" and send a WorkRptCallBackInfo to the control. Filter events are deserialized into
 * a FilterDataBo and routed by status or type. They then either mutate the cached filter list and
 * re-cache it under "filter", or open a pop-up through ReportManagePopUtil. New filters get a
 * filter type derived from the date-split suffix of their field path, their base-data complex type
 * or their field control type.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.io.IOException;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.WorkRptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.WorkRptOptInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.IF7Control;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterBoUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

public class ReportWorkService extends ReportService implements IF7Control {
    private static final Log LOGGER = LogFactory.getLog(ReportWorkService.class);

    public ReportWorkService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
    }

    /**
     * 切换/新增/删除工作簿
     * @param workRptStr
     */
    public void setWorkRpt(String workRptStr) {
        // The operation type selects the branch. Any type other than add, del or switch only
        // caches the payload's own work report under "workRptInfo", with no callback to the
        // control.
        WorkRptOptInfo workRptOptInfo = SerializationUtils.fromJsonString(workRptStr, WorkRptOptInfo.class);
        // 新增
        if ("add".equals(workRptOptInfo.getType())) {
            // Add and switch clear the cached "reportInfo" before changing which workbook is
            // shown; delete leaves it in place.
            removePageCache("reportInfo");
            newWorkRpt();
        } else if ("del".equals(workRptOptInfo.getType())) { // 删除
            delWorkRpt(workRptOptInfo.getWorkRptId());
        } else if ("switch".equals(workRptOptInfo.getType())) { // 切换
            removePageCache("reportInfo");
            switchWorkRpt(workRptOptInfo.getWorkRptId());
        } else {
            putPageCache("workRptInfo", workRptOptInfo.getWorkRpt());
        }
    }

    private void newWorkRpt() {
        // The new workbook's key comes from WorkRptUtil.genKey over the existing list. Every
        // existing workbook is hidden before the new one is appended at the end, so the new one is
        // the only workbook not explicitly hidden by this method.
        WorkRptInfo workRptInfo = WorkRptUtil.genWorkRptInfo();
        ReportManageConfigInfo rptMngCfgInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        List<WorkRptInfo> workRptInfoList = rptMngCfgInfo.getWorkRpt();
        workRptInfo.setKey(WorkRptUtil.genKey(workRptInfoList));
        workRptInfoList.forEach(info -> info.setShow(false));
        workRptInfoList.add(workRptInfo);
        putPageCache("workRptInfo", workRptInfoList);
        invokeControl(new WorkRptCallBackInfo(rptMngCfgInfo));
    }

    private void delWorkRpt(String workRptId) {
        ReportManageConfigInfo rptMngCfgInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        PreIndexReportPageHandler preIndexReportPageHandler = new PreIndexReportPageHandler(plugin);
        // 移除该工作簿引用的预置指标计算字段
        AnObjDetailInfo anObjDetailInfo = preIndexReportPageHandler.removeRefPreIdxCalFields(rptMngCfgInfo, workRptId);
        putPageCache("anObjDetailInfo", anObjDetailInfo);
        // 从工作簿列表中移除要删除的工作簿
        List<WorkRptInfo> workRptInfoList = rptMngCfgInfo.getWorkRpt();
        // Every workbook whose ID equals the given ID is removed. If the removed one was the shown
        // workbook, no workbook is current any more, so the first remaining one is marked as
        // shown.
        workRptInfoList.removeIf(info -> info.getWorkRptId().equals(workRptId));
        if (null == WorkRptUtil.getCurWorkRptInfo(workRptInfoList)) {
            workRptInfoList.get(0).setShow(true);
        }
        putPageCache("workRptInfo", workRptInfoList);
        invokeControl(new WorkRptCallBackInfo(rptMngCfgInfo));
    }

    private void switchWorkRpt(String workRptId) {
        ReportManageConfigInfo rptMngCfgInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        List<WorkRptInfo> workRptInfoList = rptMngCfgInfo.getWorkRpt();
        // Exactly the workbooks whose ID equals workRptId end up shown. For example, with [A, B,
        // C] and an ID of B, the show flags become false, true, false. An ID that matches none
        // leaves every workbook hidden.
        workRptInfoList.forEach(info -> info.setShow(workRptId.equals(info.getWorkRptId())));
        putPageCache("workRptInfo", workRptInfoList);
        invokeControl(new WorkRptCallBackInfo(rptMngCfgInfo));
    }

    public void showDataFilterForm(boolean isSysPreset) {
        ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
        // The filter form opens read-only either for a system preset or when the current form's
        // status is VIEW.
        boolean isView = isSysPreset || "VIEW".equals(this.plugin.getView().getFormShowParameter().getStatus().toString());
        ReportManagePopUtil.openDataFilterForm(this.plugin, reportManageConfigInfo, isView);
    }

    public void openRptMarkPop(long rptManageId) {
        // The mark pop-up receives the cached "reportMarkInfo" as it is, which may be absent from
        // the cache.
        ReportManagePopUtil.openRptMarkPop(this.plugin, rptManageId, getPageCache("reportMarkInfo", ReportMarkInfo.class));
    }

    public void setFilterName(String filterDataBoStr) {
        FilterDataBo filterDataBo = SerializationUtils.fromJsonString(filterDataBoStr, FilterDataBo.class);
        ReportManagePopUtil.openFilterSetDisplayNamePop(this.plugin, filterDataBo);
    }

    @ExcludeFromJacocoGeneratedReport
    public void setFilterIndex(String eventArgs) {
        // The raw event string is cached under "filter" as is, with no parsing.
        putPageCache("filter", eventArgs);
    }

    /**
     * 处理不同选择的筛选器信息
     * @param eventArgs
     */
    @ExcludeFromJacocoGeneratedReport
    public void setFilterConfig(String eventArgs) {
        try {
            FilterDataBo filterDataBo = HRJSONUtils.cast(eventArgs, FilterDataBo.class);
            // 记录当前时间戳
            filterDataBo.getData().setTimeStr(String.valueOf(System.currentTimeMillis()));
            ReportManageConfigInfo rptManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
            VirtualConfigInfo virtualConfigInfo = rptManageConfigInfo.getVirtualConfigInfo();
            // When the report has a virtual-entity configuration, the filter is marked as a
            // virtual-entity field and inherits its historical-date query setting. Otherwise it is
            // marked as a non-virtual-entity field.
            if(virtualConfigInfo != null){
                filterDataBo.getData().setVirtualEntityField(true);
                filterDataBo.getData().setHisDateQuery(virtualConfigInfo.getHisDateQuery());
            }else{
                filterDataBo.getData().setVirtualEntityField(false);
            }
            if (HRStringUtils.equals(filterDataBo.getStatus(), "delete")) {
                deleteFilter(filterDataBo, rptManageConfigInfo.getFilter());
                return;
            }
            if (HRStringUtils.equals(filterDataBo.getStatus(), "new")) {
                newFilter(filterDataBo, rptManageConfigInfo);
                return;
            }
            // In the adminOrg status, only the first row grouped by an admin org field is handled,
            // and then it returns. If no such row exists, it falls through to the alias and
            // open-filter logic below. A row with a null getComplexType is skipped.
            if (HRStringUtils.equals(filterDataBo.getStatus(), "adminOrg")) {
                ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                List<RowFieldInfo> rows = reportHeadRowAndColCfgInfo.getRows();
                for (RowFieldInfo row : rows) {
                    FieldInfo fieldInfo = row.getGroupName();
                    if ("adminorg".equals(fieldInfo.getComplexType())) {
                        FilterBo bo = handleAdminOrg(rptManageConfigInfo, fieldInfo);
                        if (bo == null) {
                            return;
                        }
                        filterDataBo.setData(bo);
                        putPageCache("filter", rptManageConfigInfo.getFilter());
                        invokeControl(HRJSONUtils.toString(filterDataBo));
                        return;
                    }
                }
                // 行中没有行政组织字段时按下面的逻辑继续处理
            } else if (HRStringUtils.equals(filterDataBo.getStatus(), "displayMode")) {
                List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
                for (FilterBo filterBo : filterBoList) {
                    if ("adminorg".equals(filterBo.getFilterType())) {
                        filterBo.setBaseDataMul(true);
                        putPageCache("filter", rptManageConfigInfo.getFilter());
                        filterDataBo.setData(filterBo);
                        invokeControl(HRJSONUtils.toString(filterDataBo));
                        return;
                    }
                }
                return;
            }
            // This check uses the event type, not the status. Every cached filter whose field
            // alias matches the payload gets the new display alias, and the whole list is
            // re-cached.
            if(HRStringUtils.equals(filterDataBo.getType(), "changeFilterAlias")){
                List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
                for (FilterBo filterBo : filterBoList) {
                    if(HRStringUtils.equals(filterBo.getFieldAlias(), filterDataBo.getData().getFieldAlias())){
                        filterBo.setFilterAlias(filterDataBo.getData().getFilterAlias());
                    }
                }
                putPageCache("filter", rptManageConfigInfo.getFilter());
            } else {
                // Every remaining case opens the filter pop-up with the serialized payload. This
                // includes adminOrg when no row groups by an admin-org field.
                ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
                ReportManagePopUtil.openFilter(this.plugin, reportManageConfigInfo, HRJSONUtils.toString(filterDataBo));
            }
        } catch (IOException e) {
            // A serialization failure is only logged, so none of the cache writes or control
            // updates after the failing step happen.
            LOGGER.error(e);
        }

    }

    private void deleteFilter(FilterDataBo filterDataBo, List<FilterBo> filterBoList) {
        if (filterBoList.size() > 0) {
            // Filters are matched by field alias, and all matches are removed. The list is
            // re-cached even when nothing matched or it was empty.
            filterBoList.removeIf(filterBo -> HRStringUtils.equals(filterBo.getFieldAlias(), filterDataBo.getData().getFieldAlias()));
        }
        putPageCache("filter", filterBoList);
    }

    private void newFilter(FilterDataBo filterDataBo, ReportManageConfigInfo rptManageConfigInfo) throws IOException {
        List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
        FilterBo filterBo = FilterBoUtils.handlerFilterBo(filterDataBo.getData());
        String controlType = filterBo.getControlType();
        FieldControlType fieldControlTypeByValue = FieldControlType.getFieldControlTypeByValue(controlType);
        String complexType = filterBo.getComplexType();
        String baseDataNum = filterBo.getBaseDataNum();
        String fieldPath = filterBo.getFieldPath();
        //字段path中包含日期拆分的关键字时单独处理
        if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
            String substring = fieldPath.substring(fieldPath.indexOf('!') + 1);
            // 季、月、日按枚举筛选
            if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_QUARTER.getKey())
                    || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_QUARTER.getKey())
                    || HRStringUtils.equals(substring, SplitDateTypeEnum.SN_MONTH.getKey())
                    || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_MONTH.getKey())
                    || HRStringUtils.equals(substring, SplitDateTypeEnum.SN_DAY.getKey())
                    || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_DAY.getKey())) {
                filterBo.setFilterType(FilterType.ENUM.getValue());
            } else {
                filterBo.setFilterType(FilterType.DATE.getValue());
                filterBo.setDateType("0");
                if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR_QUARTER.getKey()) || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_QUARTER.getKey())) {
                    filterBo.setDateScope("quarter");
                } else if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR_MONTH.getKey()) || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_MONTH.getKey())) {
                    filterBo.setDateScope("month");
                } else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_MONTH_DAY.getKey())) {
                    filterBo.setDateType("1");//年月日使用dateType 1
                } else if(HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR.getKey()) || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR.getKey())){
                    filterBo.setDateScope("year");
                }
                // Only the date branch of split fields gets time-zone information, taken from the
                // assigned object's query fields. The enum branch does not.
                DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(filterBo, rptManageConfigInfo.getAssignObj().getQueryFields());
            }
        } else if (HRStringUtils.isNotEmpty(baseDataNum)) {
            // Base-data fields are typed by complex type only when the alias ends in "name" or
            // "number". Other base-data aliases fall back to the control-type mapping.
            if(filterBo.getFieldAlias().endsWith("name") || filterBo.getFieldAlias().endsWith("number") ){
                if(FieldComplexType.ADMIN_ORG.compareTo(FieldComplexType.getEnum(complexType)) == 0){
                    filterBo.setFilterType(FilterType.ADMIN_ORG.getValue());
                    // For admin-org filters, setBaseDataMul changes the multi-select and mandatory
                    // flags on the payload data, while org level is turned off on the built
                    // filter.
                    setBaseDataMul(filterDataBo);
                    filterBo.setOrgLevel(false);
                }else if (FieldComplexType.HIS_BASE_DATA.compareTo(FieldComplexType.getEnum(complexType)) == 0) {
                    filterBo.setFilterType(FilterType.HIS_BASE_DATA.getValue());
                } else {
                    filterBo.setFilterType(FilterType.BASE_DATA.getValue());
                }
            }else{
                setFilterTypeByValue(filterBo, fieldControlTypeByValue, rptManageConfigInfo.getAssignObj().getQueryFields());
            }


        } else {
            setFilterTypeByValue(filterBo, fieldControlTypeByValue, rptManageConfigInfo.getAssignObj().getQueryFields());
        }
        // Group fields always end up as enum filters, overriding whatever type the branches above
        // chose.
        if(filterBo.getGroupField()){
            filterBo.setFilterType(FilterType.ENUM.getValue());
        }
        // The payload is sent to the control before the new filter is appended to the cached list.
        invokeControl(HRJSONUtils.toString(filterDataBo));
        filterBoList.add(filterBo);
        putPageCache("filter", filterBoList);
    }

    private void setBaseDataMul(FilterDataBo filterDataBo) {
        // Without cached row/column config the payload flags stay as they are. Otherwise every
        // admin-org row whose number equals the filter's alias decides the flags, so the last
        // matching row wins. A "tile" display means multi-select, and any other display means
        // single-select and mandatory.
        ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class);
        if(reportHeadRowAndColCfgInfo == null){
            return;
        }
        List<RowFieldInfo> rows = reportHeadRowAndColCfgInfo.getRows();
        for (RowFieldInfo row : rows) {
            FieldInfo fieldInfo = row.getGroupName();
            if("adminorg".equals(fieldInfo.getComplexType())){
                if(HRStringUtils.equals(fieldInfo.getDisplayMode(), "tile")){
                    if(filterDataBo.getData().getFieldAlias().equals(fieldInfo.getNumber())){
                        filterDataBo.getData().setBaseDataMul(true);
                    }
                }else{
                    if(filterDataBo.getData().getFieldAlias().equals(fieldInfo.getNumber())){
                        filterDataBo.getData().setBaseDataMul(false);
                        filterDataBo.getData().setMustInput(true);
                    }
                }
            }
        }
    }

    private void setFilterTypeByValue(FilterBo filterBo, FieldControlType fieldControlTypeByValue, List<QueryFieldBo> queryFields) {
        // Control types not listed here leave the filter type exactly as FilterBoUtils produced
        // it. Only date types also get time-zone information from the query fields.
        switch (fieldControlTypeByValue) {
            case TEXT:
            case MUL_LANG_TEXT:
            case LARGE_TEXT:
                filterBo.setFilterType(FilterType.STRING.getValue());
                break;
            case COMBO:
            case MUL_COMBO:
                filterBo.setFilterType(FilterType.ENUM.getValue());
                break;
            case DATE:
            case DATE_RANGE:
            case DATE_TIME:
                //日期类型
                filterBo.setFilterType(FilterType.DATE.getValue());
                DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(filterBo, queryFields);
                break;
            case INTEGER:
            case BIGINT:
            case DECIMAL:
            case STEPPER:
                filterBo.setFilterType(FilterType.NUMBER.getValue());
                break;
            default:
                break;
        }
    }

    /**
     * 处理行政组织过滤器相关逻辑
     *
     * @param rptManageConfigInfo
     * @param fieldInfo
     * @return
     */
    @ExcludeFromJacocoGeneratedReport
    private FilterBo handleAdminOrg(ReportManageConfigInfo rptManageConfigInfo, FieldInfo fieldInfo) {
        // Every filter whose field alias equals the row field's number is updated. A "tile" row
        // makes it multi-select with containSub "1", and any other row makes it single-select,
        // mandatory, with containSub "0". The last match is returned, or null when none matches,
        // in which case the caller returns without caching or notifying the control.
        FilterBo bo = null;
        if (HRStringUtils.equals(fieldInfo.getDisplayMode(), "tile")) {
            List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
            for (FilterBo filterBo : filterBoList) {
                if (filterBo.getFieldAlias().equals(fieldInfo.getNumber())) {
                    filterBo.setBaseDataMul(true);
                    filterBo.setContainSub("1");
                    bo = filterBo;
                }
            }
        } else {
            List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
            for (FilterBo filterBo : filterBoList) {
                if (filterBo.getFieldAlias().equals(fieldInfo.getNumber())) {
                    filterBo.setBaseDataMul(false);
                    filterBo.setMustInput(true);
                    filterBo.setContainSub("0");
                    bo = filterBo;
                }
            }
        }
        return bo;
    }
}
