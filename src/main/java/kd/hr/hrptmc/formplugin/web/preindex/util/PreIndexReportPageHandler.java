/*
 * Manages preset indexes (index fields whose source is "2") on a report design page. It removes
 * calculated fields that reference preset indexes used in a work sheet, validates their dimension
 * and parameter mappings, deletes a preset index row field unless a calculated field references
 * it, opens a modal list for choosing more preset indexes, and merges the chosen rows back in.
 * Shared state lives in the page cache under "rowAndColumnCfgInfo", "anObjDetailInfo" and
 * "anObjPivotFields", reached through getPageCache and putPageCache, which this class gets from
 * IReportService. Dimension mappings go through PreIndexDimMapHandler. openPreIndexF7 writes
 * "anObjPivotFields", which addPreIndex reads, so pivot cleanup in addPreIndex depends on that
 * earlier call.
 */
package kd.hr.hrptmc.formplugin.web.preindex.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.business.repdesign.enums.RowOrColOperateEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.IdxOptInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.formplugin.web.repdesign.service.IReportService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;

/**
 * 预置指标-报表页面处理器
 */
public class PreIndexReportPageHandler implements IReportService {
    /**
     * Host form plugin, used for its view (notifications, confirms and showForm) and returned by
     * getPlugin.
     */
    private final AbstractFormPlugin plugin;
    /**
     * Cache service keyed by the report manage id that the data entity holds when this handler is
     * built.
     */
    private final ReportCacheService rptCacheService;

    /**
     * Reads and rewrites the dimension mappings of the current work sheet, and is exposed through
     * getDimMapHandler.
     */
    private final PreIndexDimMapHandler dimMapHandler;

    public PreIndexReportPageHandler(AbstractFormPlugin plugin) {
        this.plugin = plugin;
        // The id is read once here, so the cache service stays bound to the id present at
        // construction.
        Long rptManageId = plugin.getView().getModel().getDataEntity().getLong("id");
        this.rptCacheService = new ReportCacheService(rptManageId, plugin);
        this.dimMapHandler = new PreIndexDimMapHandler(plugin);
    }

    public PreIndexDimMapHandler getDimMapHandler() {
        return dimMapHandler;
    }

    /**
     * 移除有关预置指标引用到计算指标字段
     *
     * @param reportManageConfigInfo 报表配置
     * @param workRptId              工作表id
     * @return 处理后的分析对象明细
     */
    public AnObjDetailInfo removeRefPreIdxCalFields(ReportManageConfigInfo reportManageConfigInfo, String workRptId) {
        // The later removeIf calls act on the lists returned by this object's getters, and the
        // same object is returned.
        AnObjDetailInfo anObjDetail = reportManageConfigInfo.getAssignObj();
        //1、筛选出预置指标
        Set<String> presetIndexNums =
                anObjDetail.getIndexList().stream()
                        .filter(index -> HRStringUtils.equals("2", index.getFieldSrc()))
                        .map(AnObjFieldInfo::getFieldAlias)
                        .collect(Collectors.toSet());

        //2、获取工作表行字段中的所有预置指标分录字段编号
        Optional<WorkRptInfo> workRptInfoOptional =
                reportManageConfigInfo.getWorkRpt().stream()
                        .filter(workRpt -> HRStringUtils.equals(workRptId, workRpt.getWorkRptId()))
                        .findAny();

        // When no work sheet matches workRptId, no calculated field is removed.
        if (!workRptInfoOptional.isPresent()) {
            // 获取不到当前工作表，不处理
            return anObjDetail;
        }

        List<RowFieldInfo> rows = workRptInfoOptional.get().getRows();
        // Rows are matched by number, but their numberAlias is collected, because calculated
        // fields refer to preset indexes by that alias in getFieldNumber below.
        Set<String> presetIndexNumberAliasSet = Sets.newHashSetWithExpectedSize(16);
        for (RowFieldInfo row : rows) {
            // a)判断字段是否是预置指标
            if (presetIndexNums.contains(row.getGroupName().getNumber())) {
                // Example: a row whose group number "p1" is a preset index alias adds that row's
                // numberAlias to the set.
                presetIndexNumberAliasSet.add(row.getGroupName().getNumberAlias());
            }
            List<FieldInfo> fields = row.getFields();
            // b)递归判断子字段是否是预置指标
            if (fields != null && !fields.isEmpty()) {
                // Child fields of each row get the same number check through
                // FieldInfoUtil.recursive, so nested preset indexes also count.
                FieldInfoUtil.recursive(fields, field -> {
                    if (presetIndexNums.contains(field.getNumber())) {
                        presetIndexNumberAliasSet.add(field.getNumberAlias());
                    }
                });
            }
        }
        //3、获取引用了上述预置指标的计算字段
        Set<String> removeCalNumSet = anObjDetail.getReportCalFields().stream().filter(calField -> {
            // A calculated field is marked for removal if any one of its referenced preset indexes
            // is in the alias set collected above.
            if (!calField.getRefPreIndexes().isEmpty()) {
                for (PreIndexBo refPreIndex : calField.getRefPreIndexes()) {
                    if (presetIndexNumberAliasSet.contains(refPreIndex.getFieldNumber())) {
                        return true;
                    }
                }
            }
            // Example: calculated field "c1" references alias "p1", and "p1" is in a row, so "c1"
            // is removed from both the calculated field list and the index list whose fieldAlias
            // is "c1".
            return false;
        }).map(CalculateFieldBo::getFieldNumber).collect(Collectors.toSet());

        // b.移除计算字段
        anObjDetail.getReportCalFields().removeIf(calField -> removeCalNumSet.contains(calField.getFieldNumber()));

        // c.移除计算指标
        anObjDetail.getIndexList().removeIf(indexField -> removeCalNumSet.contains(indexField.getFieldAlias()));
        return anObjDetail;
    }

    /**
     * 检查当前工作表引用的预置指标映射关系是否完整
     *
     * @param reportManageConfigInfo 报表配置
     * @return true-校验通过，false-映射关系不完整
     */
    public boolean checkPreIdx(ReportManageConfigInfo reportManageConfigInfo) {
        // 获取所有预置指标
        List<IndexFieldInfo> allPresetIndexList = getPresetIndexByPageCache();
        // Without preset indexes in the cached analysis object there is nothing to validate, so
        // the check passes.
        if (allPresetIndexList.isEmpty()) {
            return true;
        }
        //判断当前工作表行字段中是否引用了预置指标
        AtomicBoolean curWorkPageHasPreIndex = new AtomicBoolean(false);
        for (RowFieldInfo row : reportManageConfigInfo.getRows()) {
            // Rows with mergeType "0" compare their group number with each index's fieldAlias.
            // Other rows compare every child field number with each index's fieldNumber.
            if (HRStringUtils.equals(row.getMergeType(), "0")) {
                String number = row.getGroupName().getNumber();
                if (allPresetIndexList.stream().anyMatch(index -> HRStringUtils.equals(index.getFieldAlias(), number))) {
                    // AtomicBoolean is used because the lambda below must set the flag, and a
                    // plain local boolean cannot be changed inside it.
                    curWorkPageHasPreIndex.set(true);
                }
            } else {
                FieldInfoUtil.recursive(row._getChildFields(), field -> {
                    if (allPresetIndexList.stream().anyMatch(index -> HRStringUtils.equals(index.getFieldNumber(), field.getNumber()))) {
                        curWorkPageHasPreIndex.set(true);
                    }
                });
            }
        }
        // When the sheet uses no preset index, the mapping rules below do not apply.
        if (!curWorkPageHasPreIndex.get()) {
            //未引用预置指标
            return true;
        }

        boolean hasError = false;
        //检查维度映射是否存在
        List<DimMapBo> dimMaps = reportManageConfigInfo.getCurWorkRpt().getDimMaps();
        // A sheet that uses preset indexes but has no mappings fails at once, after showing the
        // same tip as the general failure.
        if (CollectionUtils.isEmpty(dimMaps)) {
            hasError = true;
            plugin.getView().showTipNotification(ResManager.loadKDString("请检查预置指标映射关系。", "", "", new Object[0]));
            return false;
        }
        //获取当前工作表的所有维度字段
        List<String> dimAliasList = reportManageConfigInfo.getRows().stream()
                .filter(field -> HRStringUtils.equals(field.getGroupName().getType(), "1"))
                .map(field -> field.getGroupName().getNumberAlias())
                .collect(Collectors.toList());
        // Null or empty dimMaps has already returned above with the tip notification, so the
        // list is non-empty here.
        List<Long> presetIndexIds = dimMaps.stream().map(DimMapBo::getPreIndexId).collect(Collectors.toList());
        //根据预置指标id获取必填参数
        PresetIndexServiceHelper helper = new PresetIndexServiceHelper();
        // Required parameter names for each preset index id come from PresetIndexServiceHelper in
        // one call for all mapped indexes.
        Map<Long, List<String>> mustInputParamsMap = helper.getPresetIndexMustInputParams(presetIndexIds);
        for (DimMapBo dimMap : dimMaps) {
            // 每个预置指标逐个检查
            List<DimMapEntryBo> currentDimEntry = dimMap.getDimMapEntryBos();
            //检查维度映射是否全部都映射上去了
            for (String dimAlias : dimAliasList) {
                // Every dimension row (group type "1") must appear as a dimNumber in this index's
                // entries. The first missing one marks an error and stops the scan.
                boolean hasDim = currentDimEntry.stream()
                        .anyMatch(entry -> HRStringUtils.equals(entry.getDimNumber(), dimAlias));
                if (!hasDim) {
                    hasError = true;
                    break;
                }
            }
            //检查当前指标对应的预置指标维度映射是否存在为空的情况 并且参数映射是完整的
            List<String> existParams = Lists.newArrayListWithExpectedSize(currentDimEntry.size());
            // The first empty parameter stops this loop, so later entries are not collected into
            // existParams; the result is already an error either way.
            for (DimMapEntryBo currentDimEntryBo : currentDimEntry) {
                // An entry without a preset index parameter counts as an unmapped parameter.
                String preIndexParam = currentDimEntryBo.getPreIndexParam();
                if (StringUtils.isEmpty(preIndexParam)) {
                    hasError = true;
                    break;
                }
                existParams.add(preIndexParam);
            }
            // removeAll edits the list held in the map in place. Example: required [a, b] and
            // configured [a] leave [b], which marks an error.
            List<String> mustInputParams = mustInputParamsMap.get(dimMap.getPreIndexId());
            //如果已经配置的参数与实际需要配置的相差还有值，说明有漏配
            mustInputParams.removeAll(existParams);
            if (!mustInputParams.isEmpty()) {
                hasError = true;
            }
        }
        // Errors from all mappings are gathered first and reported with a single tip.
        if (hasError) {
            plugin.getView().showTipNotification(ResManager.loadKDString("请检查预置指标映射关系。", "", "", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 删除预置指标字段
     *
     * @param operateInfo 操作信息
     */
    public void deletePreIdx(RowOrColClickOptInfo operateInfo) {
        // The reference check runs first, and its result decides whether the dimension mappings
        // are rebuilt. The callback gets that result, plus a null status list when deletion is
        // blocked.
        boolean validResult = this.checkPreIdxRef(operateInfo.getFieldAlias());
        invokeControl(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.DELETEPREIDX.getOperate(),
                operateInfo.getFieldAlias(), operateInfo.getOperateArea(), validResult,
                this.rebuildListMapForRemovePreIdx(validResult, operateInfo.getFieldAlias())));
    }

    /**
     * 检查预置指标是否被引用，被引用不允许删除
     *
     * @param deleteFieldAlias 字段编号
     * @return 是否允许删除
     */
    @ExcludeFromJacocoGeneratedReport
    private boolean checkPreIdxRef(String deleteFieldAlias) {
        // Set to false once any checked preset index is referenced by a calculated field. Message
        // building still continues for the rest.
        boolean flag = true;
        // 从缓存中获取行列字段
        ReportHeadRowAndColCfgInfo info = this.getPageCache("rowAndColumnCfgInfo",
                ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());

        // 从缓存的行字段中寻找当前拖拽出来的字段
        RowFieldInfo deleteRowField = info.getRows()
                .stream()
                .filter(rowFieldInfo -> rowFieldInfo.getGroupName().getNumberAlias().equals(deleteFieldAlias))
                .findAny().orElse(null);
        // A field that is not among the cached rows has nothing to check, so deletion is allowed.
        if (null == deleteRowField) {
            return true;
        }

        //需要检查的预置指标字段
        List<String> fieldAliases = Lists.newArrayListWithCapacity(10);
        // 若是桥接字段，向子级中推送字段来遍历
        if (deleteRowField._isMerge()) {
            // For a merged row only the children with source "2" are checked, by their
            // numberAlias. A plain row checks its own alias.
            fieldAliases.addAll(deleteRowField._getChildFields().stream()
                    .filter(fieldInfo -> "2".equals(fieldInfo.getFieldSrc()))
                    .map(FieldInfo::getNumberAlias).collect(Collectors.toList()));
        } else {
            // 若不是桥接字段，直接遍历
            fieldAliases.add(deleteFieldAlias);
        }

        // 检查计算字段中是否有引用
        AnObjDetailInfo anObjDetailInfo = this.getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
        // Gets one message per referenced preset index, listing all calculated fields that
        // reference it.
        List<String> finalMsg = Lists.newArrayListWithCapacity(10);
        for (String fieldAlias : fieldAliases) {
            // Starts as the alias and is replaced by the referenced index's display name when a
            // reference is found.
            String preIdxName = fieldAlias;
            List<String> refName = Lists.newArrayListWithCapacity(10);
            // 遍历计算字段
            for (CalculateFieldBo calculateFieldBo : anObjDetailInfo.getReportCalFields()) {
                for (PreIndexBo preIndexBo : calculateFieldBo.getRefPreIndexes()) {
                    // References are matched on the preset index's field number against the row
                    // alias.
                    if (preIndexBo.getFieldNumber().equals(fieldAlias)) {
                        preIdxName = preIndexBo.getFieldName();
                        refName.add(calculateFieldBo.getFieldName().getLocaleValue());
                        // 被引用则阻止删除
                        flag = false;
                    }
                }
            }
            // Preset indexes with no references add no message.
            if (!CollectionUtils.isEmpty(refName)) {
                finalMsg.add(String.format(ResManager.loadKDString(
                                "预置指标“%1$s”已被计算指标“%2$s”引用，无法删除。",
                                "ReportManageEditPlugin_9",
                                "hrmp-hrptmc-formplugin",
                                new Object[0]),
                        preIdxName, String.join(",", refName)));
            }
        }
        // 弹窗显示消息
        if (!CollectionUtils.isEmpty(finalMsg)) {
            // A single message goes in a tip. Several go in a confirm box with their messages
            // joined by CRLF, with no callback and no extra options.
            if (finalMsg.size() == 1) {
                // 一条消息直接提示
                this.plugin
                        .getView()
                        .showTipNotification(finalMsg.get(0));
            } else {
                String msg = ResManager.loadKDString("该字段无法删除。",
                        "ReportManageEditPlugin_10",
                        "hrmp-hrptmc-formplugin",
                        new Object[0]);
                this.plugin.getView()
                        .showConfirm(msg,
                                String.join("\r\n", finalMsg),
                                MessageBoxOptions.OKCancel,
                                ConfirmTypes.Save,
                                null,
                                null);
            }
        }
        // The caller passes this flag on to both the callback info and
        // rebuildListMapForRemovePreIdx.
        return flag;
    }

    /**
     * 重新构建预置指标字段
     *
     * @param delSuccess      是否删除成功
     * @param dimAlias        删除的字段编号
     * @return List<Map<String, String>>
     */
    private List<Map<String, String>> rebuildListMapForRemovePreIdx(boolean delSuccess, String dimAlias) {
        // Null means nothing changed: either deletion was blocked or the sheet has no mappings.
        if (!delSuccess) {
            return null;
        }
        List<DimMapBo> dimMaps = dimMapHandler.getCurrentWorkSheetDimMaps();
        if (CollectionUtils.isEmpty(dimMaps)) {
            return null;
        }
        // 构建剩余预置指标的映射状态列表（1-映射完整，0-存在未映射参数）
        List<Map<String, String>> listMap = new ArrayList<>(dimMaps.size());
        // The mapping whose preIndexNumber equals the deleted alias is dropped before the status
        // list is built.
        dimMaps.removeIf(dimMapBo -> StringUtils.equals(dimMapBo.getPreIndexNumber(), dimAlias));
        for (DimMapBo dimMap : dimMaps) {
            // Each status entry is a single-key map from preset index number to "1" or "0".
            Map<String, String> map = new HashMap<>(1);
            String preIndexNumber = dimMap.getPreIndexNumber();
            String value = "1";
            List<DimMapEntryBo> dimMapEntryBos = dimMap.getDimMapEntryBos();
            // Example: entries with parameters "a" and "" give "0", because one entry is unmapped.
            if (dimMapEntryBos.stream().anyMatch(entryBo -> StringUtils.isEmpty(entryBo.getPreIndexParam()))) {
                value = "0";
            }
            map.put(preIndexNumber, value);
            listMap.add(map);
        }
        // The reduced mapping list is written back, so the deleted index's mapping is gone from
        // the current work sheet.
        dimMapHandler.updateCurrentWorkSheetDimMaps(dimMaps);
        return listMap;
    }

    /**
     * 生成新的预置指标(拖拽新增)
     *
     * @param paramStr 参数字符串
     */
    public void dragNewPreIndexHandle(String paramStr) {
        // An empty parameter string, or one without "preIndexInfo", leaves the cached rows
        // untouched.
        if (StringUtils.isEmpty(paramStr)) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> operateArgs = (Map<String, Object>) SerializationUtils.fromJsonString(paramStr, Map.class);
        Object preIndexInfo = operateArgs.get("preIndexInfo");
        if (preIndexInfo == null) {
            return;
        }
        // Serializing the generic map back to JSON and parsing it again turns it into a typed
        // RowFieldInfo.
        RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(preIndexInfo),
                RowFieldInfo.class);
        // Read without a default, so the cache entry must already exist when a preset index is
        // dragged in.
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = this.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class);
        List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
        rows.add(rowFieldInfo);
        rowAndColCfgInfo.setRows(rows);
        // The updated rows are written back to the page cache so later reads see the new field.
        this.putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
    }

    /**
     * 弹出预置指标F7
     */
    public void openPreIndexF7(List<IndexFieldInfo> presetIndexes) {
        // Pivot index aliases and pivot dimension aliases, empty ones left out, are gathered into
        // one set.
        AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo", AnObjDetailInfo.class);
        Set<String> pivotFieldAliasSet = Sets.newHashSetWithExpectedSize(16);
        // 0) 获取透视字段
        pivotFieldAliasSet.addAll(anObjDetailInfo.getIndexList().stream()
                .map(IndexFieldInfo::getPivotIndexAlias)
                .filter(HRStringUtils::isNotEmpty)
                .collect(Collectors.toSet()));
        pivotFieldAliasSet.addAll(anObjDetailInfo.getIndexList().stream()
                .map(IndexFieldInfo::getPivotDimAlias)
                .filter(HRStringUtils::isNotEmpty)
                .collect(Collectors.toSet()));

        // Stored as JSON for addPreIndex, which uses it to drop pivot dimensions and plain indexes
        // after preset indexes are added.
        plugin.getPageCache().put("anObjPivotFields", SerializationUtils.toJsonString(pivotFieldAliasSet));
        ListShowParameter listParameter = new ListShowParameter();
        // Shows the preset index entity in a modal multi-select lookup list, 960 by 580.
        listParameter.setFormId("bos_listf7");
        listParameter.setBillFormId("hrptmc_preindex");
        listParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss inlineStyleCss = new StyleCss();
        inlineStyleCss.setHeight("580");
        inlineStyleCss.setWidth("960");
        listParameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
        listParameter.setMultiSelect(true);
        listParameter.setLookUp(true);
        //设置默认过滤条件 取启用中的预置指标
        listParameter.getListFilterParameter().getQFilters().add(
                new QFilter("enable", "=", "1")
        );
        //设置需要过滤的id 过滤已经选择的预置指标
        if (!CollectionUtils.isEmpty(presetIndexes)) {
            // Each fieldId must be a numeric string for Long.parseLong. The ids found exclude
            // indexes already chosen from the list.
            List<Long> preIndexIds = presetIndexes.stream().map(presetIndex -> Long.parseLong(presetIndex.getFieldId())).collect(Collectors.toList());
            listParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", preIndexIds));
        }
        // The close callback carries IdxOptInfo.OPERATE_TYPE_PRE_IDX so the plugin can tell this
        // list's result from other closed forms.
        listParameter.setCloseCallBack(new CloseCallBack(plugin, IdxOptInfo.OPERATE_TYPE_PRE_IDX));
        plugin.getView().showForm(listParameter);
    }

    /**
     * 获取AnObjDetailInfo对象中的预置指标
     *
     * @return 预置指标
     */
    public List<IndexFieldInfo> getPresetIndexByPageCache() {
        // Reads the cached analysis object without a default, so the entry must exist. Only
        // indexes with source "2" are returned.
        AnObjDetailInfo anObjDetailInfo = this.getPageCache("anObjDetailInfo", AnObjDetailInfo.class);
        return anObjDetailInfo.getIndexList()
                .stream()
                .filter(indexFieldInfo -> "2".equals(indexFieldInfo.getFieldSrc()))
                .collect(Collectors.toList());
    }

    /**
     * 引入预置指标操作
     *
     * @param callBackEvent F7关闭回调事件
     */
    public AnObjDetailInfo addPreIndex(ClosedCallBackEvent callBackEvent) {
        // When the list returns no row collection, or an empty one, the cached analysis object is
        // returned unchanged.
        AnObjDetailInfo anObjDetailInfo = this.getPageCache("anObjDetailInfo", AnObjDetailInfo.class);
        Object returnData = callBackEvent.getReturnData();
        if (!(returnData instanceof ListSelectedRowCollection)) {
            return anObjDetailInfo;
        }
        ListSelectedRowCollection f7SelIndexes = (ListSelectedRowCollection) returnData;
        if (CollectionUtils.isEmpty(f7SelIndexes)) {
            return anObjDetailInfo;
        }
        List<IndexFieldInfo> presetIndexes = Lists.newArrayListWithExpectedSize(f7SelIndexes.size());
        for (ListSelectedRow f7SelIndex : f7SelIndexes) {
            // The primary key is cast to Long and stored as a string fieldId, the form that
            // openPreIndexF7 parses back.
            Long preIndexId = (Long) f7SelIndex.getPrimaryKeyValue();
            IndexFieldInfo newIndex = new IndexFieldInfo();
            // Each selected row becomes an index field with source "2", a BigDecimal value type
            // and a decimal control, using the row's name and number.
            newIndex.setFieldId(String.valueOf(preIndexId));
            newIndex.setFieldName(new LocaleString(f7SelIndex.getName()));
            newIndex.setFieldAlias(f7SelIndex.getNumber());
            newIndex.setFieldSrc("2");
            newIndex.setValueType(DataTypeEnum.BIGDECIMAL.getDataTypeKey());
            newIndex.setControlType(FieldControlType.DECIMAL.getValue());
            presetIndexes.add(newIndex);
        }
        List<IndexFieldInfo> allIndexList = anObjDetailInfo.getIndexList();
        // The new preset indexes are appended after the existing indexes, and the list is set back
        // on the object.
        allIndexList.addAll(presetIndexes);
        anObjDetailInfo.setIndexList(allIndexList);

        // 重新刷新维度和指标字段
        String anObjPivotFields = this.getPageCache("anObjPivotFields");
        // Cleanup only runs when openPreIndexF7 stored a non-empty pivot set.
        if (HRStringUtils.isNotEmpty(anObjPivotFields)) {
            Set<String> anObjPivotFieldSet = SerializationUtils.fromJsonString(anObjPivotFields, Set.class);
            // Example: an index with source "1", no "report" calcFieldSrc and no pivot dimension
            // alias is removed. A preset index or a report calculated field is kept.
            if (!anObjPivotFieldSet.isEmpty()) {
                // a.删除透视字段维度字段
                anObjDetailInfo.getDimensionList().removeIf(field -> anObjPivotFieldSet.contains(field.getFieldAlias()));
                // b.删除非预置、非报表计算且无透视维度的指标字段
                anObjDetailInfo.getIndexList().removeIf(index -> !HRStringUtils.equals(index.getFieldSrc(), "2") && !HRStringUtils.equals(index.getCalcFieldSrc(), "report") && HRStringUtils.isEmpty(index.getPivotDimAlias()));
            }
        }
        //返回更新后的分析对象明细
        return anObjDetailInfo;
    }

    /**
     * Supplies the host plugin to IReportService.
     */
    @Override
    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    /**
     * Supplies the cache service built in the constructor to IReportService.
     */
    @Override
    public ReportCacheService getRptCacheService() {
        return rptCacheService;
    }
}
