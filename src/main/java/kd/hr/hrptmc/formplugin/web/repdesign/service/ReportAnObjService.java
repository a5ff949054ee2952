/*
 * Handles analysis object actions in the report designer: opening the calculated field form for a
 * new or existing field, opening the preset index picker, opening the date split popup and caching
 * drill-down data. Calculated field editing reads the analysis object detail and the report config
 * from the page cache. It gathers the selectable query fields with the object's pivot indexes
 * added, works out which fields to hide, and passes all of them to the calculated field form with
 * a close callback on the plugin. The pivot field aliases it computes are written back to the page
 * cache.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.IdxOptInfo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.util.CalculateFieldPageUtil;

/**
 * 报表分析对象相关操作服务类
 */
public class ReportAnObjService extends ReportService {

    /**
     * Built from the same plugin; it reads the cached preset indexes and opens their picker.
     */
    private final PreIndexReportPageHandler preIndexHandler;

    public ReportAnObjService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.preIndexHandler = new PreIndexReportPageHandler(plugin);
    }

    public void indexOperate(String param) {
        // The JSON parameter carries the operation type and, for calculated fields, the sub-action
        // new or edit plus the alias of the field being edited.
        IdxOptInfo idxOptInfo = SerializationUtils.fromJsonString(param, IdxOptInfo.class);
        if (IdxOptInfo.OPERATE_TYPE_CALC_IDX.equals(idxOptInfo.getOperateType())) {
            // The analysis object id is parsed to a long from its string form.
            AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
            long anObjId = Long.parseLong(anObjDetailInfo.getAnObj().getId());
            List<CalculateFieldBo> anObjCalFieldBos = anObjDetailInfo.getAnObjCalFields();
            List<CalculateFieldBo> rptCalFieldBos = anObjDetailInfo.getReportCalFields();
            if (!CollectionUtils.isEmpty(rptCalFieldBos)) {
                // Report-level calculated fields are appended to the object's list, so the forms
                // below receive both sets in one list.
                anObjCalFieldBos.addAll(rptCalFieldBos);
            }

            List<QueryFieldBo> queryFieldBos = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
            // Base data id fields are left out of the selectable query fields.
            queryFieldBos = queryFieldBos.stream().filter(queryFieldBo -> !queryFieldBo.isBaseDataId()).collect(Collectors.toList());
            // 将维度做列，指标做列的透视维度加入到可选字段中
            List<PivotIndexFieldBo> analysePivotIndexes = AnalyseObjectService.getInstance().getAnalysePivotIndexes(anObjId, queryFieldBos, anObjCalFieldBos, false);
            Set<String> pivotFieldAliasSet = Sets.newHashSetWithExpectedSize(16);
            Set<String> hideFieldAliasSet = Sets.newHashSetWithExpectedSize(16);
            // When the object has pivot indexes, its plain index fields and its index-type
            // calculated fields with source anobj are hidden, so those values are offered only
            // through the pivot fields.
            if (!analysePivotIndexes.isEmpty()) {
                // 过滤有指标的情况下，将指标维度不加入到可选字段中
                hideFieldAliasSet.addAll(queryFieldBos.stream().filter(queryField -> AnalyseObjectService.getInstance().isIndexField(queryField.getValueType())).map(QueryFieldCommonBo::getFieldAlias).collect(Collectors.toSet()));
                hideFieldAliasSet.addAll(anObjCalFieldBos.stream().filter(calField -> AnalyseObjectService.getInstance().isIndexField(calField.getValueType())).filter(calField -> HRStringUtils.equals(calField.getSource(), "anobj")).map(CalculateFieldBo::getFieldNumber).collect(Collectors.toSet()));
            }
            for (PivotIndexFieldBo analysePivotIndex : analysePivotIndexes) {
                QueryFieldBo pivotIndexFieldBo = new QueryFieldBo();
                pivotIndexFieldBo.setFieldName(analysePivotIndex.getFieldName());
                pivotIndexFieldBo.setFieldAlias(analysePivotIndex.getFieldAlias());
                pivotIndexFieldBo.setFieldPath(analysePivotIndex.getFieldAlias());
                // Each pivot index becomes a synthetic query field whose path equals its alias. It
                // takes the entity number of the first query field, so this loop needs at least
                // one query field left after the filter.
                pivotIndexFieldBo.setEntityNumber(queryFieldBos.get(0).getEntityNumber());
                pivotIndexFieldBo.setValueType(analysePivotIndex.getValueType());
                queryFieldBos.add(pivotIndexFieldBo);
                // 记录透视字段，并隐藏透视维度
                pivotFieldAliasSet.add(analysePivotIndex.getPivotIndexAlias());
                pivotFieldAliasSet.add(analysePivotIndex.getPivotDimAlias());
                hideFieldAliasSet.add(analysePivotIndex.getPivotDimAlias());
            }

            List<Map<String, String>> dimCountFields = new ArrayList<>();
            for (IndexFieldInfo indexFieldInfo : anObjDetailInfo.getIndexList()) {
                // Indexes whose algorithm is count or deCount are offered to the form as integer
                // dimension count fields, with their alias and localized name.
                if ("count".equals(indexFieldInfo.getAlgorithm()) || "deCount".equals(indexFieldInfo.getAlgorithm())) {
                    Map<String, String> dimCountMap = new HashMap<>(16);
                    dimCountMap.put("fieldAlias", indexFieldInfo.getFieldAlias());
                    dimCountMap.put("fieldName", indexFieldInfo.getFieldName().getLocaleValue());
                    dimCountMap.put("valueType", DataTypeEnum.INTEGER.getDataTypeKey());
                    dimCountFields.add(dimCountMap);
                }
            }
            // Stored as a JSON array of aliases under anObjPivotFields.
            putPageCache("anObjPivotFields", SerializationUtils.toJsonString(pivotFieldAliasSet));
            // Report calculated fields flagged as hidden are added to the hidden set as well.
            hideFieldAliasSet.addAll(rptCalFieldBos.stream().filter(CalculateFieldBo::isHideField).map(CalculateFieldBo::getFieldNumber).collect(Collectors.toSet()));
            // 新建计算字段
            if ("new".equals(idxOptInfo.getOpt())) {
                CalculateFieldPageUtil.showFormForAddNew(this.plugin.getView(), true, anObjId, queryFieldBos, anObjCalFieldBos, getPreIndexOnRow(), dimCountFields, hideFieldAliasSet, new CloseCallBack(this.plugin, "calcIdx_new_callBack"));
                // 编辑计算字段
            } else if ("edit".equals(idxOptInfo.getOpt())) {
                // The field to edit is found by matching its field number to the alias from the
                // parameter; when nothing matches, null is passed to the edit form.
                CalculateFieldBo curCalcFieldBo = anObjCalFieldBos.stream()
                        .filter(calculateFieldBo -> calculateFieldBo.getFieldNumber().equals(idxOptInfo.getFieldAlias()))
                        .findAny()
                        .orElse(null);
                CalculateFieldPageUtil.showFormForEdit(this.plugin.getView(), true, anObjId, curCalcFieldBo, queryFieldBos, anObjCalFieldBos, getPreIndexOnRow(), dimCountFields, hideFieldAliasSet, new CloseCallBack(this.plugin, "calcIdx_edit_callBack"));

            }
        } else if (IdxOptInfo.OPERATE_TYPE_PRE_IDX.equals(idxOptInfo.getOperateType())) {
            // Preset index operations skip the calculated field setup and open the picker with the
            // preset indexes held in the page cache.
            preIndexHandler.openPreIndexF7(preIndexHandler.getPresetIndexByPageCache());
        }
    }

    /**
     * Collects preset index fields placed on rows across every work sheet of the cached report
     * config, for use by the calculated field form.
     */
    private List<PreIndexBo> getPreIndexOnRow() {

        List<PreIndexBo> preIndexes = Lists.newArrayListWithCapacity(10);
        // Reads the full config cached under reportManageConfigInfo, not the separate workRptInfo
        // entry.
        ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        // 遍历所有工作表的行维度
        for (WorkRptInfo workRptInfo : reportManageConfigInfo.getWorkRpt()) {
            // Rows with merge type 1 contribute every nested child field whose source is 2, found
            // recursively. Rows with merge type 0 contribute only their group name field, and only
            // when its source is 2. Other merge types add nothing, and the same field on several
            // sheets is added each time.
            for (RowFieldInfo rowFieldInfo : workRptInfo.getRows()) {
                // 合并类型为1时递归子字段，收集来源为2的字段
                if ("1".equals(rowFieldInfo.getMergeType())) {
                    FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                        if ("2".equals(fieldInfo.getFieldSrc())) {
                            preIndexes.add(fieldInfo2PreIndexBo(fieldInfo));
                        }
                    });
                } else if ("0".equals(rowFieldInfo.getMergeType()) && "2".equals(rowFieldInfo.getGroupName().getFieldSrc())) {
                    preIndexes.add(fieldInfo2PreIndexBo(rowFieldInfo.getGroupName()));

                }
            }
        }
        return preIndexes;
    }

    /**
     * 将fieldInfo转换为PreIndexBo
     *
     * @param fieldInfo 要转换的字段对象
     * @return 预设指标对象
     */
    @ExcludeFromJacocoGeneratedReport
    private PreIndexBo fieldInfo2PreIndexBo(final FieldInfo fieldInfo) {
        PreIndexBo preIndexBo = new PreIndexBo();
        // Copies the field id, the display name in the current locale and the number alias; other
        // PreIndexBo fields stay unset.
        preIndexBo.setId(fieldInfo.getFieldId());
        preIndexBo.setFieldName(fieldInfo.getDisplayName().getLocaleValue());
        preIndexBo.setFieldNumber(fieldInfo.getNumberAlias());
        return preIndexBo;
    }

    @SuppressWarnings("unchecked")
    public void openSplitDate(String splitDate) {
        // Only fieldAlias is taken from the JSON payload; the popup also receives the cached
        // report config as its raw JSON string.
        Map<String, Object> dataMap = SerializationUtils.fromJsonString(splitDate, Map.class);
        String fieldAlias = (String) dataMap.get("fieldAlias");
        ReportManagePopUtil.openSplitDate(plugin, fieldAlias,
                getPageCache("reportManageConfigInfo"));
    }


    /**
     * 下钻缓存前端页面数据
     *
     * @param drillingDrlStr 下钻数据
     */
    @SuppressWarnings("unchecked")
    public void setDrillingDrl(String drillingDrlStr) {
        // Stored under drillingDrl, the same key that putPageCache with a ReportManageConfigInfo
        // writes, so whichever write comes last wins.
        putPageCache("drillingDrl", SerializationUtils.fromJsonString(drillingDrlStr, Map.class));
    }
}
