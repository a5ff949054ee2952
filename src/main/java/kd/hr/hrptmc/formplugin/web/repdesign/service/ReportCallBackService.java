/*
 * Handles the results of dialogs closed on the report design page: closedCallBack picks a branch
 * by the callback action id, reads the returned data, updates report configuration objects kept in
 * the page cache, and then pushes a matching payload to the page's custom control through
 * invokeControl. The page cache is the shared state, under keys such as reportConfigInfo,
 * rowAndColumnCfgInfo, anObjDetailInfo and filter; each branch reads an object, changes it and
 * writes it back around the control call. Row, column and legend field edits go through
 * updateFieldCacheAndInvoke and updateFieldCache. Sort dialogs go through sortCallBack, which also
 * reads the fieldInfoBeforeSort and isAdvanceSort cache entries, so those must already hold values
 * when it runs.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.repdesign.enums.RowOrColOperateEnum;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.opt.DataFilterCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.IdxOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.IdxOptInfo;
import kd.hr.hrptmc.business.repdesign.opt.PreIdxOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDispScmCallBackInfo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalRowConfigBo;
import kd.hr.hrptmc.formplugin.web.filesource.ReportFileSourceCustomSortHandler;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexPageUtil;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.IF7Control;
import kd.hr.hrptmc.formplugin.web.repdesign.util.AdvanceSortUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SplitDateUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SummaryAlgorithmUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.TransformUtil;

/**
 * 报表设计业务类，主要提供报表设计页面的客户端回调逻辑
 *
 */
public class ReportCallBackService extends ReportService implements IF7Control {

    /**
     * Used only to record an IOException raised while parsing a filter dialog result.
     */
    private static final Log LOGGER = LogFactory.getLog(ReportCallBackService.class);
    /**
     * 报表发布回调id
     */
    public static final String CLOSED_CALL_BACKID_SAVEANDPUBLISH = "closed_call_backid_saveandpublish";
    /**
     * 预置指标处理类
     */
    private final PreIndexReportPageHandler preIndexHandler;

    /**
     * Builds on ReportService with the same plugin and cache service, and creates the preset-index
     * handler for that plugin; the preset-index branch of closedCallBack hands its work to this
     * handler.
     */
    public ReportCallBackService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.preIndexHandler = new PreIndexReportPageHandler(plugin);
    }

    /**
     * Runs on every dialog close on the page. The action id selects exactly one branch: some ids
     * are compared exactly and others by prefix, so branch order matters when prefixes could
     * overlap. Ids that match no branch are ignored. Most branches return early or skip their
     * update when the dialog was closed without data.
     */
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {

        String actionId = callBackEvent.getActionId();

        // 筛选字段显示名称回调
        if ("setFilterDisplayName".equals(actionId)) {

            // A null result means the dialog was closed without confirming, so nothing is changed.
            if (callBackEvent.getReturnData() == null) {
                return;
            }

            String fieldInfoStr = (String)callBackEvent.getReturnData();
            // The raw JSON goes to the control before the cached filter is updated, so the page
            // gets the new alias even when no cached filter matches.
            invokeControl(fieldInfoStr);
            FilterDataBo filterDataBo = SerializationUtils.fromJsonString(fieldInfoStr, FilterDataBo.class);

            // 更新筛选缓存
            ReportManageConfigInfo rptManageConfigInfo = getPageCache("reportManageConfigInfo",
                ReportManageConfigInfo.class, new ReportManageConfigInfo());
            // Every filter whose field alias matches gets the new display alias. The loop does not
            // stop at the first match, so duplicate entries are all renamed.
            List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
            for (FilterBo filterBo : filterBoList) {
                if (HRStringUtils.equals(filterBo.getFieldAlias(), filterDataBo.getData().getFieldAlias())) {
                    filterBo.setFilterAlias(filterDataBo.getData().getFilterAlias());
                }
            }
            putPageCache("reportManageConfigInfo", rptManageConfigInfo);

        } else if (actionId.startsWith("setdisplayname")) {

            if (callBackEvent.getReturnData() == null) {
                return;
            }

            // 当前操作字段信息
            String fieldInfoStr = (String)callBackEvent.getReturnData();

            // The area comes from the action id's suffix: an id ending in column updates the
            // column cache, and a legend id only notifies the control.
            updateFieldCacheAndInvoke(RowOrColOperateEnum.SETDISPLAYNAME.getOperate(), getOperateArea(actionId),
                fieldInfoStr);

        } else if (actionId.startsWith("setdataformat")) {

            if (callBackEvent.getReturnData() == null) {
                return;
            }

            String fieldInfoStr = (String)callBackEvent.getReturnData();
            updateFieldCacheAndInvoke(RowOrColOperateEnum.SETDATAFORMAT.getOperate(), getOperateArea(actionId),
                fieldInfoStr);

        } else if ("setdisplaymode".equals(actionId)) {

            if (callBackEvent.getReturnData() == null) {
                return;
            }

            String fieldInfoStr = (String)callBackEvent.getReturnData();
            // Display mode applies to row fields only, so the area is fixed to row.
            updateFieldCacheAndInvoke(RowOrColOperateEnum.SETDISPLAYMODE.getOperate(), "row", fieldInfoStr);

        } else if ("filterConfig".equals(actionId)) {

            String returnData = (String)callBackEvent.getReturnData();
            if (returnData == null) {
                return;
            }
            invokeControl(returnData);
            try {
                // Matching cached filters below are replaced whole by the returned filter rather
                // than merged field by field, and every match is replaced.
                List<FilterBo> filterBoList = (List<FilterBo>)getPageCache("filter", FilterBo.class);
                FilterDataBo filterDataBo = HRJSONUtils.cast(returnData, FilterDataBo.class);

                ReportManageConfigInfo rptManageConfigInfo = getPageCache(
                    "reportManageConfigInfo", ReportManageConfigInfo.class,
                    new ReportManageConfigInfo());

                List<QueryFieldBo> queryFields = rptManageConfigInfo.getAssignObj().getQueryFields();
                // Time zone details for date-time fields are filled in from the assigned object's
                // query fields before the filter is stored.
                DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(filterDataBo.getData(), queryFields);
                for (int i = 0; i < filterBoList.size(); i++) {
                    if (filterBoList.get(i).getFieldAlias().equals(filterDataBo.getData().getFieldAlias())) {
                        filterBoList.set(i, filterDataBo.getData());
                    }
                }
                putPageCache("filter", filterBoList);
            } catch (IOException e) {
                // A parse failure is only logged. The filter cache keeps its old value, while the
                // control has already received the raw data.
                LOGGER.error(e);
            }

        } else if (CLOSED_CALL_BACKID_SAVEANDPUBLISH.equals(actionId)) {
            // A null result means publishing was cancelled. Otherwise the whole returned map is
            // serialized into the publishparam option, and a save is run with the publish flags
            // set and messages turned off.
            Map<String, Object> returnData = (Map<String, Object>)callBackEvent.getReturnData();
            if (returnData != null) {
                OperateOption saveOperate = OperateOption.create();
                saveOperate.setVariableValue("isChoosePublishMenu", "true");
                saveOperate.setVariableValue("isPublish", "true");
                saveOperate.setVariableValue("isshowmessage", "false");
                saveOperate.setVariableValue("publishparam", SerializationUtils.toJsonString(returnData));
                plugin.getView().invokeOperation("save", saveOperate);
            }

        } else if (actionId.startsWith(IdxOptInfo.OPERATE_TYPE_CALC_IDX)) {

            String rptCalFieldBosStr = (String)callBackEvent.getReturnData();
            if (StringUtils.isEmpty(rptCalFieldBosStr)) {
                return;
            }

            // The returned list replaces the report-level calculated fields as a whole.
            List<CalculateFieldBo> rptCalFieldBos =
                SerializationUtils.fromJsonStringToList(rptCalFieldBosStr, CalculateFieldBo.class);
            AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo", AnObjDetailInfo.class,
                new AnObjDetailInfo());
            anObjDetailInfo.setReportCalFields(rptCalFieldBos);
            // For a new calculated field, each visible calculated field whose number is not yet an
            // index alias is appended as an index. Index aliases must be unique here, because
            // Collectors.toMap throws IllegalStateException on a duplicate key.
            if (actionId.contains("new")) {
                Map<String, IndexFieldInfo> indexCheckMap = anObjDetailInfo.getIndexList().stream()
                        .collect(Collectors.toMap(AnObjFieldInfo::getFieldAlias, Function.identity()));
                for (CalculateFieldBo calculateFieldBo : rptCalFieldBos) {
                    if (calculateFieldBo.isHideField()) continue;
                    if (! indexCheckMap.containsKey(calculateFieldBo.getFieldNumber())) {
                        anObjDetailInfo.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
                    }
                }
            } else {
                // When editing, only indexes already in the list are replaced, matched by alias
                // against the calculated field number. Calculated fields with no matching index
                // are not added, and duplicate field numbers would make toMap throw.
                List<IndexFieldInfo> indexFieldInfos = anObjDetailInfo.getIndexList();
                Map<String, CalculateFieldBo> rptCalFieldCheckMap = rptCalFieldBos.stream()
                        .collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, Function.identity()));
                for (int i = 0; i < indexFieldInfos.size(); i++) {
                    String filedAlias = indexFieldInfos.get(i).getFieldAlias();
                    CalculateFieldBo calculateFieldBo = rptCalFieldCheckMap.get(filedAlias);
                    if (calculateFieldBo != null) {
                        indexFieldInfos.set(i, TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
                    }
                }
            }
            // The detail info is cached before the pivot pruning below. The pruning then works on
            // the same in-memory object whose index list is sent to the control.
            putPageCache("anObjDetailInfo", anObjDetailInfo);
            String anObjPivotFields = getPageCache("anObjPivotFields");
            if (HRStringUtils.isNotEmpty(anObjPivotFields)) {
                // When pivot fields are cached, dimensions that are pivot fields are dropped. An
                // index is kept only if its source is 2, it is a report calculated field, or it
                // has a pivot dimension alias.
                Set<String> anObjPivotFieldSet = (Set) SerializationUtils.fromJsonString(anObjPivotFields, Set.class);
                if (!anObjPivotFieldSet.isEmpty()) {
                    anObjDetailInfo.getDimensionList().removeIf(field -> anObjPivotFieldSet.contains(field.getFieldAlias()));
                    anObjDetailInfo.getIndexList().removeIf(index -> !HRStringUtils.equals(index.getFieldSrc(), "2")
                            && !HRStringUtils.equals(index.getCalcFieldSrc(), "report")
                            && HRStringUtils.isEmpty(index.getPivotDimAlias()));
                }
            }
            invokeControl(new IdxOptCallBackInfo(IdxOptInfo.OPERATE_TYPE_CALC_IDX, anObjDetailInfo.getIndexList()));
            putPageCache("isModify", "true");

        } else if (actionId.startsWith(IdxOptInfo.OPERATE_TYPE_PRE_IDX)) {
            // The handler builds the updated detail info from the event. The result is sent under
            // the calculated-index operation type, then cached, and the isModify flag is set.
            AnObjDetailInfo anObjDetailInfo = preIndexHandler.addPreIndex(callBackEvent);
            invokeControl(new IdxOptCallBackInfo(IdxOptInfo.OPERATE_TYPE_CALC_IDX, anObjDetailInfo.getIndexList()));
            putPageCache("anObjDetailInfo", anObjDetailInfo);
            putPageCache("isModify", "true");

        } else if (actionId.startsWith("openPresetIndexDimMap")) {
            // For each preset index of the current worksheet, reports whether its dimension
            // mapping is complete. Nothing is sent when the sheet has no mappings.
            List<DimMapBo> dimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(plugin.getView());
            if (CollectionUtils.isEmpty(dimMaps)) return;
            List<Map<String, String>> preIndexConfigCompleteMapList = Lists.newArrayListWithCapacity(dimMaps.size());
            for (DimMapBo dimMap: dimMaps) {
                Map<String, String> preIndexConfigCompleteMap = Maps.newHashMapWithExpectedSize(1);
                String preIndexNumber = dimMap.getPreIndexNumber();
                // The value stays 1 only if every mapping entry has a parameter. For example,
                // entries with parameters a and empty give 0, and a mapping with no entries gives
                // 1.
                String value = "1";
                List<DimMapEntryBo> currEntries = dimMap.getDimMapEntryBos();
                for (DimMapEntryBo currEntryBo : currEntries) {
                    String preIndexParam = currEntryBo.getPreIndexParam();
                    if (StringUtils.isEmpty(preIndexParam)) {
                        value = "0";
                        break;
                    }
                }
                preIndexConfigCompleteMap.put(preIndexNumber, value);
                preIndexConfigCompleteMapList.add(preIndexConfigCompleteMap);
            }
            invokeControl(new PreIdxOptCallBackInfo(preIndexConfigCompleteMapList));

        } else if ("dataFilter".equals(actionId)) {

            String hrfilterStr = (String)callBackEvent.getReturnData();
            // An empty result keeps the previous condition, but the control is notified in either
            // case.
            if (HRStringUtils.isNotEmpty(hrfilterStr)) {
                putPageCache("dataFilterCondition", hrfilterStr);
            }

            invokeControl(new DataFilterCallBackInfo());

        } else if (actionId.startsWith("customsort")) {

            // Custom and field sorts share sortCallBack; only the sort type passed in differs.
            sortCallBack(callBackEvent, SortEnum.CUSTOM.getValue());

        } else if (actionId.startsWith("fieldsort")) {

            sortCallBack(callBackEvent, SortEnum.FIELD.getValue());

        } else if (actionId.startsWith("setdisplayscheme")) {

            // 设置显示风格
            String displaySchemeInfoStr = (String)callBackEvent.getReturnData();
            // An empty result leaves the display scheme and the control untouched. Otherwise the
            // parsed scheme replaces the cached one, and the stored copy is sent.
            if (StringUtils.isNotEmpty(displaySchemeInfoStr)) {
                ReportConfigInfo reportConfigInfo =
                    getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
                reportConfigInfo.setDisplaySchemeInfo(
                    SerializationUtils.fromJsonString(displaySchemeInfoStr, DisplaySchemeInfo.class));
                putPageCache("reportConfigInfo", reportConfigInfo);

                invokeControl(new RptDispScmCallBackInfo(reportConfigInfo.getDisplaySchemeInfo()));
            }

        } else if (actionId.equals("setrptmark")) {

            // 设置报表备注
            String reportMarkInfoStr = (String)callBackEvent.getReturnData();
            // The remark is cached as the raw returned string, without parsing.
            if (StringUtils.isNotEmpty(reportMarkInfoStr)) {
                putPageCache("reportMarkInfo", reportMarkInfoStr);
            }

        } else if (actionId.startsWith("openParamF7")) {
            // The id is split into at most three parts. For example, openParamF7.a.b.c gives a and
            // b.c as the two arguments, and an id with fewer than two dots fails with
            // ArrayIndexOutOfBoundsException.
            String[] params = actionId.split("\\.", 3);
            invokeControl(getF7CallBack(params[1], params[2], callBackEvent));
        } else if (HRStringUtils.equals(actionId, "hrptmc_totalrow")) {
            String reportTotalConfigStr = (String)callBackEvent.getReturnData();
            if (!HRStringUtils.isEmpty(reportTotalConfigStr)) {
                ReportTotalRowConfigBo totalRowConfigBo = SerializationUtils.fromJsonString(reportTotalConfigStr, ReportTotalRowConfigBo.class);
                ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
                // The total-row settings are written into the cached report config, using the
                // cached row fields.
                SummaryAlgorithmUtil.reportTotalRowConfig2ReportConfigInfo(totalRowConfigBo, reportConfigInfo, rowAndColCfgInfo.getRows());
                putPageCache("reportConfigInfo", reportConfigInfo);
                Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
                dataMap.put("method", "setTotalRow");
                dataMap.put("totalRow", totalRowConfigBo.isShowTotalRow());
                dataMap.put("totalRowName", totalRowConfigBo.getTotalRowName().getLocaleValue());
                // Rows are re-cached and sent only for report type 1 with subtotals enabled; in
                // every other case the control gets just the total-row flag and name.
                if ("1".equals(reportConfigInfo.getType()) && reportConfigInfo.getSubtotal().getSubtotal()) {
                    putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
                    dataMap.put("rows", rowAndColCfgInfo.getRows());
                }
                // The timestamp makes each payload differ from the one before it.
                dataMap.put("time", new Date());
                invokeControl(dataMap);
            }
        } else if (HRStringUtils.equals(actionId, "hrptmc_totalcolumn")) {
            String reportTotalConfigStr = (String)callBackEvent.getReturnData();
            if (!HRStringUtils.isEmpty(reportTotalConfigStr)) {
                ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
                ReportTotalColConfigBo reportTotalColConfigBo = SerializationUtils.fromJsonString(reportTotalConfigStr, ReportTotalColConfigBo.class);
                // Column totals trigger no control update; the parsed config simply replaces the
                // cached one.
                reportConfigInfo.setAlgorithmCol(reportTotalColConfigBo);
                putPageCache("reportConfigInfo", reportConfigInfo);
            }
        } else if (HRStringUtils.equals(actionId, "baseDataF7")) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection)callBackEvent.getReturnData();
            // A cancel or an empty selection sends nothing.
            if (rows == null || rows.isEmpty()) {
                return;
            }
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            dataMap.put("method", "selectBaseDataRow");
            List<Map<String, String>> baseDataList = Lists.newArrayListWithCapacity(rows.size());
            for (ListSelectedRow row : rows) {
                Map<String, String> baseDataMap = Maps.newHashMapWithExpectedSize(16);
                // Each selected row becomes a map of id, name and number; the id is the string
                // form of the primary key.
                baseDataMap.put("id", row.getPrimaryKeyValue().toString());
                baseDataMap.put("name", row.getName());
                baseDataMap.put("number", row.getNumber());
                baseDataList.add(baseDataMap);
            }
            dataMap.put("baseDataList", baseDataList);
            // The row index must already be cached under openBaseDataF7_index. A missing or
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            dataMap.put("index", Integer.valueOf(getPageCache("openBaseDataF7_index")));
            dataMap.put("time", new Date());// 用时间戳防止前端不刷新
            invokeControl(dataMap);
        } else if (HRStringUtils.equals(actionId, "splitDate_f7")) {
            Map<String, Object> returnData = (Map<String, Object>)callBackEvent.getReturnData();
            if (returnData == null) {
                return;
            }
            // fieldAlias names the date dimension to split, and paras holds the split options
            // passed to SplitDateUtil.
            String fieldAlias = (String)returnData.get("fieldAlias");
            List<String> paras = (List<String>)returnData.get("paras");
            AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
            List<DimensionFieldInfo> dimensionList = anObjDetailInfo.getDimensionList();
            // With no options the new list stays empty, so the removal below deletes every split
            // child of this field.
            List<DimensionFieldInfo> newDimensionList = Lists.newArrayListWithCapacity(paras == null ? 0 : paras.size());
            if (!CollectionUtils.isEmpty(paras)) {
                for (DimensionFieldInfo info : dimensionList) {
                    if (HRStringUtils.equals(info.getFieldAlias(), fieldAlias)) {
                        // Only the first dimension with this alias is flagged and expanded.
                        info.setSplitDate(true);
                        newDimensionList = SplitDateUtil.getInstance().getSplitDateSub(info, paras);
                        break;
                    }
                }
                if (newDimensionList.size() > 0) {
                    // A generated child is added only if its path is not already used by an
                    // existing split child, so repeating the same options adds nothing.
                    Set<String> existingSplitSubPaths = dimensionList.stream().filter(DimensionFieldInfo::getSplitDateSub).map(AnObjFieldInfo::getFieldPath).collect(Collectors.toSet());
                    for (DimensionFieldInfo info : newDimensionList) {
                        if (!existingSplitSubPaths.contains(info.getFieldPath())) {
                            dimensionList.add(info);
                        }
                    }
                }
            }
            Set<String> newSplitPaths = newDimensionList.stream().map(AnObjFieldInfo::getFieldPath).collect(Collectors.toSet());
            // Split children of this field whose paths are not in the new set are removed. For
            // example, existing children at P1 and P2 with new children P2 and P3 end as P2 and
            // P3. The field is matched by comparing the alias to each child's split origin path.
            dimensionList.removeIf(dy -> !newSplitPaths.contains(dy.getFieldPath()) && fieldAlias.equals(dy.getSplitDateOriFieldPath()) && dy.getSplitDateSub());
            putPageCache("anObjDetailInfo", anObjDetailInfo);
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            dataMap.put("method", "splitDateData");
            dataMap.put("dimensionList", dimensionList);
            dataMap.put("time", new Date());// 用时间戳防止前端不刷新
            invokeControl(dataMap);
        }
    }

    /**
     * The cache is updated first, so the control's callback reflects state that is already stored.
     */
    private void updateFieldCacheAndInvoke(String operate, String operateArea, String fieldInfoStr) {
        // 更新行、列字段缓存
        updateFieldCache(operateArea, fieldInfoStr);
        invokeControl(new RowOrColClickOptCallBackInfo(operate, fieldInfoStr, operateArea));
    }

    /**
     * Only the row and column areas are cached; for legend this does nothing.
     */
    private void updateFieldCache(String operateArea, String fieldInfoStr) {
        if (operateArea.equals("row")) {
            updateRowFieldCache(SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class));
        } else if (operateArea.equals("column")) {
            updateColFieldCache(SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class));
        }
    }

    private void updateRowFieldCache(RowFieldInfo rowFieldInfo) {

        ReportHeadRowAndColCfgInfo info = getPageCache("rowAndColumnCfgInfo",
            ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        // Rows are matched by the group name's number alias, and only the first match is replaced.
        // An unmatched field leaves the list unchanged, but the config is still written back.
        for (int i = 0; i < info.getRows().size(); i++) {
            if (rowFieldInfo.getGroupName().getNumberAlias()
                .equals(info.getRows().get(i).getGroupName().getNumberAlias())) {
                info.getRows().set(i, rowFieldInfo);
                break;
            }
        }
        putPageCache("rowAndColumnCfgInfo", info);
    }

    private void updateColFieldCache(FieldInfo colFieldInfo) {

        ReportHeadRowAndColCfgInfo info = getPageCache("rowAndColumnCfgInfo",
            ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        // Columns are matched by number alias, and only the first match is replaced. With no match
        // the list is unchanged, yet it is still written back.
        for (int i = 0; i < info.getColumns().size(); i++) {
            if (colFieldInfo.getNumberAlias().equals(info.getColumns().get(i).getNumberAlias())) {
                info.getColumns().set(i, colFieldInfo);
                break;
            }
        }
        putPageCache("rowAndColumnCfgInfo", info);
    }

    private String getOperateArea(String actionId) {
        // The area is chosen by suffix: an id ending in row gives row, one ending in column gives
        // column, and any other ending falls back to legend.
        return actionId.endsWith("row") ? "row"
            : actionId.endsWith("column") ? "column"
                : "legend";
    }

    private void sortCallBack(ClosedCallBackEvent callBackEvent, String sort) {
        String actionId = callBackEvent.getActionId();
        String fieldInfoStr = (String)callBackEvent.getReturnData();
        // 是否点击关闭或取消按钮
        boolean isCancel = StringUtils.isEmpty(fieldInfoStr);

        // Empty return data counts as a cancel, in which case the field state saved before sorting
        // is restored from the cache.
        String operateArea = getOperateArea(actionId);

        // 如果关闭弹窗，使用之前存的信息
        if (isCancel) {
            fieldInfoStr = getPageCache("fieldInfoBeforeSort");
        } else {
            // Custom sort settings are saved into the analysis detail info only on confirm; a
            // field sort has no extra step here.
            if (SortEnum.CUSTOM.getValue().equals(sort)) {
                AnObjDetailInfo anObjDetailInfo =
                    getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
                // 保存自定义排序信息
                ReportFileSourceCustomSortHandler.saveCustomSortConfig(anObjDetailInfo, operateArea, fieldInfoStr);
            }
        }

        ReportConfigInfo reportConfigInfo =
            getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());

        // The field is parsed from the new string or the restored one, according to the area.
        FieldInfo fieldInfo = FieldInfoUtil.getFieldInfo(operateArea, fieldInfoStr);

        // 点击取消的时候，不需要更新
        if (!isCancel) {
            if ("legend".equals(operateArea)) {
                // Legend sorting replaces the first legend field, so the legend list must not be
                // empty.
                reportConfigInfo.getLegend().set(0, fieldInfo);
                putPageCache("reportConfigInfo", reportConfigInfo);
            } else {
                // Row and column sorts are recorded through the advanced sort config.
                AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, fieldInfo, operateArea, sort);
                // 关闭高级排序弹窗后，使用的缓存数据
                putPageCache("reportConfigInfo", reportConfigInfo);
            }
        }

        // 非高级排序直接刷新报表
        if (!Boolean.parseBoolean(getPageCache("isAdvanceSort"))) {

            // Without advanced sort, the field cache is updated and the report is refreshed
            // directly, with a flag telling the control whether the sort changed.
            updateFieldCache(getOperateArea(actionId), fieldInfoStr);

            invokeControl(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.SETSORT.getOperate(), fieldInfoStr,
                operateArea, !isCancel, reportConfigInfo));

        } else {

            // In advanced sort mode the control gets the sort type and the serialized custom or
            // field sort config. It also gets the pre-sort field string, even after a confirm, so
            // the field itself is not changed here. On cancel the data map stays empty.
            Map<String, Object> data = new HashMap<>();
            // 已设置排序，取排序类型和排序字段
            if (!isCancel) {
                data.put("sort", sort);
                data.put(
                    "config", SerializationUtils.toJsonString(SortEnum.CUSTOM.getValue().equals(sort)
                        ? fieldInfo.getCustomSort() : fieldInfo.getFieldSortInfo()));
            }
            // 取消将使用之前的配置
            fieldInfoStr = getPageCache("fieldInfoBeforeSort");

            invokeControl(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.SETSORT.getOperate(), fieldInfoStr,
                operateArea, SerializationUtils.toJsonString(data), !isCancel, reportConfigInfo));
        }
    }
}
