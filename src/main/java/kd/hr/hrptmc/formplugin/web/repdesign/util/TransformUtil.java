/*
 * Converts analysis-object query fields, pivot measures and calculated fields into the descriptors
 * the report designer works with, and converts designer FieldInfo entries into the report-field
 * objects used to build a query. QueryFieldBo, PivotIndexFieldBo and CalculateFieldBo become
 * DimensionFieldInfo or IndexFieldInfo. FieldInfo, paired with a CalculateFieldBo or DimMapBo
 * where needed, becomes a LatitudeField, EntityPrimitiveIndexField, preset index field or
 * aggregate/non-aggregate calculated field. getDependFields takes the calculated fields a report
 * uses, recursively gathers everything they reference, and returns those references as extra
 * report fields flagged as dependencies. The class keeps no mutable state, only a fixed list of
 * numeric value types.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseDimCountService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.AnalysisObjectPresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.BizServicePresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.util.HRReportParamUtils;

public class TransformUtil {

    /**
     * Value-type keys that count as numeric. isIndex treats a field as a measure only when its
     * value type is one of these three keys, so a field of any other type becomes a dimension.
     */
    private static final List<String> INDEX_TYPE_LIST = Arrays.asList(DataTypeEnum.INTEGER.getDataTypeKey(),
            DataTypeEnum.LONG.getDataTypeKey(), DataTypeEnum.BIGDECIMAL.getDataTypeKey());

    /**
     * Used by the QueryFieldBo conversions below to choose between an index field and a latitude
     * field.
     */
    public static boolean isIndex(String valueType) {
        return INDEX_TYPE_LIST.contains(valueType);
    }
    
    /**
     * Builds the dimension for one date part split out of a date field, keyed by the split-type
     * number. It starts from the full dimension conversion, including the dimension-count lookup.
     * It then marks the result as a split sub-field rather than the split source and records the
     * original path so the parent date field can be found again. Finally it appends "!" plus the
     * number to alias and path, so each split part stays distinct from the source and from its
     * sibling parts; e.g. alias "hiredate" with number "2" becomes "hiredate!2".
     */
    public static DimensionFieldInfo queryFieldBo2SplitData(QueryFieldBo queryFieldBo, String number) {
    	DimensionFieldInfo dimensionFieldInfo = queryFieldBo2DimensionFieldInfo(queryFieldBo, true);
    	dimensionFieldInfo.setSplitDate(false);
    	dimensionFieldInfo.setSplitDateSub(true);
    	dimensionFieldInfo.setSplitDateOriFieldPath(queryFieldBo.getFieldPath());
    	dimensionFieldInfo.setSplitDateIndex(SplitDateTypeEnum.getEnum(number).getIndex());
    	SplitDateTypeEnum splitDateTypeEnum = SplitDateTypeEnum.getEnum(number);
    	dimensionFieldInfo.setSplitDateType(splitDateTypeEnum);
    	// The label puts the split type name first and wraps the source field name in full-width
    	// parentheses, the same bracket style used for the count suffixes below.
    	dimensionFieldInfo.setFieldName(new LocaleString(splitDateTypeEnum.getName() + "（" + queryFieldBo.getFieldName() + "）"));
    	dimensionFieldInfo.setFieldAlias(dimensionFieldInfo.getFieldAlias() + "!" + number);
    	dimensionFieldInfo.setFieldPath(dimensionFieldInfo.getFieldPath() + "!" + number);
    	// When the split type has fixed combo items, their count replaces the looked-up dimension
    	// count and drag and transposition are enabled. The items themselves are serialized to
    	// JSON as the field data. With no items, the flags, count and data from the base
    	// conversion stay as they were.
    	List<ValueMapItem> list = SplitDateUtil.getInstance().getComboItems(number);
    	if (list.size() > 0) {
    		dimensionFieldInfo.setCanDrag(true);
            dimensionFieldInfo.setCanTrans(true);
            dimensionFieldInfo.setDimQuantity(list.size());
    		dimensionFieldInfo.setData(SerializationUtils.toJsonString(list));
    	}
    	return dimensionFieldInfo;
    }

    /**
     * Copies the query field's identity, typing, entity and time zone details into a new
     * dimension. fieldSrc "0" marks it as built from a query field; the calculated-field
     * converters use "1". When queryDimCount is true and the bo carries a count of 0, the
     * distinct-value count is fetched from AnalyseDimCountService. When queryDimCount is false,
     * the stored count is used as is, even if it is 0.
     */
    public static DimensionFieldInfo queryFieldBo2DimensionFieldInfo(QueryFieldBo queryFieldBo, boolean queryDimCount) {
        DimensionFieldInfo dimensionFieldInfo = new DimensionFieldInfo();
        dimensionFieldInfo.setFieldId(queryFieldBo.getId());
        dimensionFieldInfo.setFieldName(queryFieldBo.getFieldName());
        dimensionFieldInfo.setFieldAlias(queryFieldBo.getFieldAlias());
        dimensionFieldInfo.setFieldPath(queryFieldBo.getFieldPath());
        dimensionFieldInfo.setValueType(queryFieldBo.getValueType());
        dimensionFieldInfo.setControlType(queryFieldBo.getControlType());
        dimensionFieldInfo.setFieldSrc("0");
        //设置实体编号
        dimensionFieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
        dimensionFieldInfo.setComplexType(queryFieldBo.getComplexType());
        dimensionFieldInfo.setFieldNumber(queryFieldBo.getFieldNumber());
        dimensionFieldInfo.setData(queryFieldBo.getData());
        dimensionFieldInfo.setTimeZoneInfo(queryFieldBo.getTimeZoneInfo());
        AnalyseDimCountService service = new AnalyseDimCountService();
        int dimCount = queryFieldBo.getDimCount();
        if (queryDimCount && dimCount == 0) {
            // For virtual-entity fields, the entity passed to the lookup is the first
            // dot-separated segment of the field path rather than the entity number; e.g. path
            // "a.b.c" gives "a". An empty path skips the lookup and leaves dimCount at 0.
            if (queryFieldBo.isVirtualEntityField()) {
                if (!HRStringUtils.isEmpty(dimensionFieldInfo.getFieldPath())) {
                    dimCount = service.getDimensionCount(dimensionFieldInfo.getFieldPath().split("\\.")[0], dimensionFieldInfo.getFieldPath(), dimensionFieldInfo.getComplexType());
                }
            } else {
                dimCount = service.getDimensionCount(dimensionFieldInfo.getEntityNumber(), dimensionFieldInfo.getFieldPath(), dimensionFieldInfo.getComplexType());
            }
        }
        // Drag is allowed up to 500 distinct values, and transposing up to the configured pivot
        // threshold. A count of 0, including one that was never looked up, passes both checks.
        dimensionFieldInfo.setCanDrag(dimCount <= 500);
        dimensionFieldInfo.setCanTrans(dimCount <= HRReportParamUtils.getPivotDimCountThresh());
        dimensionFieldInfo.setDimQuantity(dimCount);
        dimensionFieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
        dimensionFieldInfo.setVirtualEntityField(queryFieldBo.isVirtualEntityField());
        return dimensionFieldInfo;
    }

    /**
     * Plain copy of the query field into a measure with fieldSrc "0". Algorithm, source value type
     * and pivot settings are left unset for the caller or the overload below.
     */
    public static IndexFieldInfo queryFieldBo2IndexFieldInfo(QueryFieldBo queryFieldBo) {
        IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
        indexFieldInfo.setFieldId(queryFieldBo.getId());
        indexFieldInfo.setFieldName(queryFieldBo.getFieldName());
        indexFieldInfo.setFieldAlias(queryFieldBo.getFieldAlias());
        indexFieldInfo.setFieldPath(queryFieldBo.getFieldPath());
        indexFieldInfo.setValueType(queryFieldBo.getValueType());
        indexFieldInfo.setControlType(queryFieldBo.getControlType());
        indexFieldInfo.setFieldNumber(queryFieldBo.getFieldNumber());
        indexFieldInfo.setFieldSrc("0");
        indexFieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
        indexFieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
        indexFieldInfo.setVirtualEntityField(queryFieldBo.isVirtualEntityField());
        return indexFieldInfo;
    }

    /**
     * Builds a counting measure over any query field. The label gets a localized suffix: "count"
     * selects the count suffix, and any other algorithm string, including null, selects the
     * distinct-count suffix. Because a count is a whole number, the original value type is kept in
     * sourceValueType and the value and control types switch to integer. For example, a counted
     * text field becomes an integer measure whose sourceValueType is the text type.
     */
    public static IndexFieldInfo queryFieldBo2IndexFieldInfo(QueryFieldBo queryFieldBo, String algorithm) {
        IndexFieldInfo indexFieldInfo = queryFieldBo2IndexFieldInfo(queryFieldBo);
        indexFieldInfo.setAlgorithm(algorithm);
        // 显示名称需要将算法一块放进去
        String displayName = queryFieldBo.getFieldName().getLocaleValue();
        if ("count".equals(algorithm)) {
            displayName += ResManager.loadKDString("（计数）", "ReportManageEditPlugin_17", "hrmp-hrptmc-formplugin");
        } else {
            displayName += ResManager.loadKDString("（去重计数）", "ReportManageEditPlugin_18", "hrmp-hrptmc-formplugin");
        }
        indexFieldInfo.setFieldName(new LocaleString(displayName));
        indexFieldInfo.setSourceValueType(indexFieldInfo.getValueType());
        indexFieldInfo.setValueType(DataTypeEnum.INTEGER.getDataTypeKey());
        indexFieldInfo.setControlType(FieldControlType.INTEGER.getValue());
        indexFieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
        indexFieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
        return indexFieldInfo;
    }

    /**
     * Turns a pivot measure of the analysis object into an IndexFieldInfo flagged as a pivot
     * index. The alias doubles as the field number, and virtualEntityField is forced to false. The
     * pivot dimension alias, name and value, plus the pivot index alias, are carried over
     * alongside the usual identity and typing.
     */
    public static IndexFieldInfo pivotIndexFieldBo2IndexFieldInfo(PivotIndexFieldBo analysePivotIndex) {
        IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
        indexFieldInfo.setFieldId(analysePivotIndex.getId());
        indexFieldInfo.setFieldName(analysePivotIndex.getFieldName());
        indexFieldInfo.setFieldAlias(analysePivotIndex.getFieldAlias());
        indexFieldInfo.setFieldPath(analysePivotIndex.getFieldPath());
        indexFieldInfo.setValueType(analysePivotIndex.getValueType());
        indexFieldInfo.setControlType(analysePivotIndex.getControlType());
        indexFieldInfo.setFieldNumber(analysePivotIndex.getFieldAlias());
        indexFieldInfo.setFieldSrc("0");
        indexFieldInfo.setVirtualEntityField(false);
        indexFieldInfo.setPivotIndex(true);
        indexFieldInfo.setPivotDimAlias(analysePivotIndex.getPivotDimAlias());
        indexFieldInfo.setPivotDimName(analysePivotIndex.getPivotDimName());
        indexFieldInfo.setPivotDimVal(analysePivotIndex.getPivotDimVal());
        indexFieldInfo.setPivotIndexAlias(analysePivotIndex.getPivotIndexAlias());
        indexFieldInfo.setEntityNumber(analysePivotIndex.getEntityNumber());
        indexFieldInfo.setBaseDataNum(analysePivotIndex.getBaseDataNum());
        return indexFieldInfo;
    }

    /**
     * Converts each calculated field in list order, giving one result per input; the list itself
     * must not be null, since its size is read first.
     */
    public static List<IndexFieldInfo> calculateFieldBos2IndexFieldInfos(List<CalculateFieldBo> calculateFieldBos) {
        List<IndexFieldInfo> indexFieldInfos = Lists.newArrayListWithCapacity(calculateFieldBos.size());
        for (CalculateFieldBo calculateFieldBo : calculateFieldBos) {
            indexFieldInfos.add(calculateFieldBo2IndexFieldInfo(calculateFieldBo));
        }
        return indexFieldInfos;
    }

    /**
     * Calculated measures get fieldSrc "1" and calculateField true, and their field number serves
     * as alias; no field path is set. Only fields that reference no preset index get the default
     * "sum" algorithm; the others are left without one.
     */
    public static IndexFieldInfo calculateFieldBo2IndexFieldInfo(CalculateFieldBo calculateFieldBo) {
        IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
        indexFieldInfo.setFieldId(calculateFieldBo.getId());
        indexFieldInfo.setFieldName(calculateFieldBo.getFieldName());
        indexFieldInfo.setFieldAlias(calculateFieldBo.getFieldNumber());
        indexFieldInfo.setValueType(calculateFieldBo.getValueType());
        indexFieldInfo.setControlType(calculateFieldBo.getControlType());
        indexFieldInfo.setFieldSrc("1");
        indexFieldInfo.setCalcFieldSrc(calculateFieldBo.getSource());
        indexFieldInfo.setBaseDataNum(calculateFieldBo.getBaseDataNum());
        indexFieldInfo.setCalMethod(calculateFieldBo.getCalMethod());
        if (CollectionUtils.isEmpty(calculateFieldBo.getRefPreIndexes())) {
            indexFieldInfo.setAlgorithm("sum");
        }
        indexFieldInfo.setCalculateField(true);
        return indexFieldInfo;
    }

    /**
     * Same mapping for a calculated field used as a dimension. The field number fills both alias
     * and path. Drag and transposition use the field's own dimension count against the same 500
     * and pivot thresholds as query fields, with no lookup. The group field and its id are copied
     * across.
     */
    public static DimensionFieldInfo calculateFieldBo2DimensionFieldInfo(CalculateFieldBo calculateFieldBo) {
        DimensionFieldInfo dimensionFieldInfo = new DimensionFieldInfo();
        dimensionFieldInfo.setFieldId(calculateFieldBo.getId());
        dimensionFieldInfo.setFieldName(calculateFieldBo.getFieldName());
        dimensionFieldInfo.setFieldAlias(calculateFieldBo.getFieldNumber());
        dimensionFieldInfo.setFieldPath(calculateFieldBo.getFieldNumber());
        dimensionFieldInfo.setValueType(calculateFieldBo.getValueType());
        dimensionFieldInfo.setControlType(calculateFieldBo.getControlType());
        dimensionFieldInfo.setFieldSrc("1");
        dimensionFieldInfo.setCanDrag(calculateFieldBo.getDimCount() <= 500);
        dimensionFieldInfo.setCanTrans(calculateFieldBo.getDimCount() <= HRReportParamUtils.getPivotDimCountThresh());
        dimensionFieldInfo.setDimQuantity(calculateFieldBo.getDimCount());
        dimensionFieldInfo.setCalculateField(true);
        dimensionFieldInfo.setGroupField(calculateFieldBo.getGroupField());
        dimensionFieldInfo.setGroupFieldId(calculateFieldBo.getGroupFieldId());
        return dimensionFieldInfo;
    }

    /**
     * 物理字段转实体属性字段（指标或维度）
     */
    public static EntityPropField fieldInfo2EntityPropField(FieldInfo fieldInfo) {
        // Type "2" goes to the index conversion and "1" to the dimension conversion. Any other
        // type yields null, so callers must handle a null result.
        if (HRStringUtils.equals("2", fieldInfo.getType())) {
            return fieldInfo2EntityPrimitiveIndexField(fieldInfo);
        }
        if (HRStringUtils.equals("1", fieldInfo.getType())) {
            return fieldInfo2LatitudeField(fieldInfo);
        }
        return null;
    }

    /**
     * rowFieldId is a string and is parsed to long only when present; a non-numeric id throws
     * NumberFormatException. number becomes the alias and numberAlias the unique key. The sort,
     * custom sort, field sort and show-empty-column settings are copied so the dimension keeps the
     * designer's ordering and display. getName() must not be null.
     */
    public static LatitudeField fieldInfo2LatitudeField(FieldInfo fieldInfo) {
        LatitudeField latitudeField = new LatitudeField();
        if (fieldInfo.getRowFieldId() != null)
            latitudeField.setFieldId(Long.parseLong(fieldInfo.getRowFieldId()));
        latitudeField.setFieldAlias(fieldInfo.getNumber());
        latitudeField.setFieldType(fieldInfo.getValueType());
        latitudeField.setPropFullPath(fieldInfo.getFieldPath());
        latitudeField.setUniqueKey(fieldInfo.getNumberAlias());
        latitudeField.setPropName(fieldInfo.getName().getLocaleValue());
        latitudeField.setFieldComplexType(FieldComplexType.getEnum(fieldInfo.getComplexType()));
        latitudeField.setFieldControlType(FieldControlType.getFieldControlTypeByValue(fieldInfo.getControlType()));
        latitudeField.setShowAllColValue(fieldInfo.getShowEmptyCol());
        latitudeField.setBaseDataNumber(fieldInfo.getBaseDataNum());
        latitudeField.setSortord(fieldInfo.getSort());
        latitudeField.setCustomSort(fieldInfo.getCustomSort());
        latitudeField.setFieldSort(fieldInfo.getFieldSortInfo());
        return latitudeField;
    }

    /**
     * Index counterpart of the dimension conversion: the designer's algorithm becomes the
     * calculation function. No field id, complex type or control type is set.
     */
    public static EntityPrimitiveIndexField fieldInfo2EntityPrimitiveIndexField(FieldInfo fieldInfo) {
        EntityPrimitiveIndexField entityPrimitiveIndexField = new EntityPrimitiveIndexField();
        entityPrimitiveIndexField.setFieldAlias(fieldInfo.getNumber());
        entityPrimitiveIndexField.setFieldType(fieldInfo.getValueType());
        entityPrimitiveIndexField.setPropFullPath(fieldInfo.getFieldPath());
        entityPrimitiveIndexField.setPropName(fieldInfo.getName().getLocaleValue());
        entityPrimitiveIndexField.setCalcFunction(fieldInfo.getAlgorithm());
        entityPrimitiveIndexField.setUniqueKey(fieldInfo.getNumberAlias());
        entityPrimitiveIndexField.setFieldSort(fieldInfo.getFieldSortInfo());
        entityPrimitiveIndexField.setSortord(fieldInfo.getSort());
        return entityPrimitiveIndexField;
    }

    /**
     * Chooses the preset index implementation from how PresetIndexServiceHelper reports the index
     * with this field id is obtained. The code "10" yields a BizServicePresetIndexField; any other
     * result yields an AnalysisObjectPresetIndexField. Both receive the same alias, type and
     * unique key, and their preset index info is the field number. The field id must be a numeric
     * string, or Long.valueOf throws.
     */
    public static PresetIndexField fieldInfo2PresetIndexField(FieldInfo fieldInfo) {
    	
    	PresetIndexServiceHelper helper = new PresetIndexServiceHelper();
    	String preIndexFrom = helper.getGetWayById(Long.valueOf(fieldInfo.getFieldId()));
    	if ("10".equals(preIndexFrom)) {
    		BizServicePresetIndexField bizServicePresetIndexField = new BizServicePresetIndexField();
            bizServicePresetIndexField.setFieldAlias(fieldInfo.getNumber());
            bizServicePresetIndexField.setFieldType(fieldInfo.getValueType());
            bizServicePresetIndexField.setUniqueKey(fieldInfo.getNumberAlias());
            bizServicePresetIndexField.setPresetIndexInfo(fieldInfo.getNumber());
            return bizServicePresetIndexField;
    	} else {
    		AnalysisObjectPresetIndexField analysisObjectPresetIndexField = new AnalysisObjectPresetIndexField();
            analysisObjectPresetIndexField.setFieldAlias(fieldInfo.getNumber());
            analysisObjectPresetIndexField.setFieldType(fieldInfo.getValueType());
            analysisObjectPresetIndexField.setUniqueKey(fieldInfo.getNumberAlias());
            analysisObjectPresetIndexField.setPresetIndexInfo(fieldInfo.getNumber());
            return analysisObjectPresetIndexField;
    	}
    }

    /**
     * Overload without a dimension map; preset index fields built through it get a null dimension
     * map.
     */
    public static ReportField fieldInfo2ReportField(FieldInfo fieldInfo, CalculateFieldBo calculateFieldBo) {
        return fieldInfo2ReportField(fieldInfo, calculateFieldBo, null);
    }

    /**
     * Dispatches first on type, then on fieldSrc. Type "1" with source "0" gives a LatitudeField,
     * and type "2" with source "0" gives an EntityPrimitiveIndexField. Source "1" under either
     * type gives a calculated field built from calculateFieldBo, and type "2" with source "2"
     * gives a preset index field carrying dimMap. Every other combination, such as type "1" with
     * source "2", returns null. calculateFieldBo is read only on the source "1" paths, where it
     * must not be null.
     */
    public static ReportField fieldInfo2ReportField(FieldInfo fieldInfo, CalculateFieldBo calculateFieldBo, DimMapBo dimMap) {
        if ("1".equals(fieldInfo.getType())) {
            if ("0".equals(fieldInfo.getFieldSrc())) {
                return fieldInfo2LatitudeField(fieldInfo);
            } else if ("1".equals(fieldInfo.getFieldSrc())) {
                return calculateFieldBo2ReportField(fieldInfo, calculateFieldBo);
            }

        } else if ("2".equals(fieldInfo.getType())) {
            if ("0".equals(fieldInfo.getFieldSrc())) {
                return fieldInfo2EntityPrimitiveIndexField(fieldInfo);
            } else if ("1".equals(fieldInfo.getFieldSrc())) {
                return calculateFieldBo2ReportField(fieldInfo, calculateFieldBo);
            } else if ("2".equals(fieldInfo.getFieldSrc())) {
	            	PresetIndexField presetIndexField = fieldInfo2PresetIndexField(fieldInfo);
	            	presetIndexField.setDimMap(dimMap);
	            	return presetIndexField;
            }
        }
        return null;
    }

    /**
     * Calculated fields that reference preset indexes or use the "summary" method become
     * non-aggregate fields. All others become aggregate fields, which also take the designer's
     * algorithm.
     */
    public static ReportField calculateFieldBo2ReportField(FieldInfo fieldInfo, CalculateFieldBo calculateFieldBo) {
        if (CollectionUtils.isNotEmpty(calculateFieldBo.getRefPreIndexes())
            || "summary".equals(calculateFieldBo.getCalMethod())) {
            // 引用预置指标或汇总字段
            return calculateFieldBo2NonAggregateIndexField(fieldInfo, calculateFieldBo);
        } else {
            // 无预置指标且非汇总字段
            return calculateFieldBo2AggregateIndexField(fieldInfo, calculateFieldBo);
        }
    }

    /**
     * fieldInfo may be null, in which case no unique key is set. The dependent set merges
     * referenced entity field names with the field numbers of referenced calculated fields and
     * preset indexes; being a set, it drops duplicates. For example, references "age" and "age"
     * plus calculated field "ratio" give {"age","ratio"}. All three reference collections must be
     * non-null.
     */
    public static NonAggregateIndexField calculateFieldBo2NonAggregateIndexField(FieldInfo fieldInfo, CalculateFieldBo calculateFieldBo) {
        NonAggregateIndexField nonAggregateIndexField = new NonAggregateIndexField();
        nonAggregateIndexField.setFieldAlias(calculateFieldBo.getFieldNumber());
        nonAggregateIndexField.setFieldType(calculateFieldBo.getValueType());
        nonAggregateIndexField.setCalcFormulaInfo(calculateFieldBo.getExpr());
        if (null != fieldInfo)
            nonAggregateIndexField.setUniqueKey(fieldInfo.getNumberAlias());
        Set<String> dependentFieldSet = new HashSet<>(calculateFieldBo.getRefEntityFields());
        dependentFieldSet.addAll(calculateFieldBo.getRefCalculateFields().stream().map(CalculateFieldBo::getFieldNumber).collect(Collectors.toList()));
        dependentFieldSet.addAll(calculateFieldBo.getRefPreIndexes().stream().map(PreIndexBo::getFieldNumber).collect(Collectors.toList()));
        nonAggregateIndexField.setDependentFieldSet(dependentFieldSet);
        return nonAggregateIndexField;
    }


    /**
     * Same as the non-aggregate builder, plus the calculation function from fieldInfo. With a null
     * fieldInfo, neither the function nor the unique key is set, and
     * calculateFieldBos2ReportFields then fills the function from the aggregation map.
     */
    public static AggregateIndexField calculateFieldBo2AggregateIndexField(FieldInfo fieldInfo, CalculateFieldBo calculateFieldBo) {
        AggregateIndexField aggregateIndexField = new AggregateIndexField();
        aggregateIndexField.setFieldAlias(calculateFieldBo.getFieldNumber());
        aggregateIndexField.setFieldType(calculateFieldBo.getValueType());
        aggregateIndexField.setCalcFormulaInfo(calculateFieldBo.getExpr());
        if (null != fieldInfo) {
            aggregateIndexField.setCalcFunction(fieldInfo.getAlgorithm());
            aggregateIndexField.setUniqueKey(fieldInfo.getNumberAlias());
        }

        Set<String> dependentFieldSet = new HashSet<>(calculateFieldBo.getRefEntityFields());
        dependentFieldSet.addAll(calculateFieldBo.getRefCalculateFields().stream().map(CalculateFieldBo::getFieldNumber).collect(Collectors.toList()));
        dependentFieldSet.addAll(calculateFieldBo.getRefPreIndexes().stream().map(PreIndexBo::getFieldNumber).collect(Collectors.toList()));
        aggregateIndexField.setDependentFieldSet(dependentFieldSet);
        return aggregateIndexField;
    }

    /**
     * 获取参与计算的字段所引用的依赖字段
     */
    public static List<ReportField> getDependFields(AnObjDetailInfo anObjDetailInfo, List<FieldInfo> calcFields, ReportQueryParamInfo reportQueryParamInfo) {
        Set<PreIndexBo> refPreIndexFields = new HashSet<>();
        Set<String> refQueryFieldNumbers = new HashSet<>();
        List<CalculateFieldBo> refAnObjCalFields = new ArrayList<>();
        List<CalculateFieldBo> refReportCalFields = new ArrayList<>();
        Map<String, String> aggregationMap = Maps.newHashMapWithExpectedSize(16);
        if (!CollectionUtils.isEmpty(anObjDetailInfo.getAnObjCalFields())) {
            // 分析对象计算字段
            List<CalculateFieldBo> anObjCalFields = anObjDetailInfo.getAnObjCalFields().stream().filter(anObjCalField ->
                    calcFields.stream().anyMatch(calcField -> calcField.getNumber().equals(anObjCalField.getFieldNumber())))
                    .collect(Collectors.toList());
            // Analysis-object maps are merged before report maps, so for a key present in both,
            // the report calculated field's aggregation wins.
            anObjCalFields.forEach(field -> aggregationMap.putAll(field.getAggregationMap()));
            handleRefField(anObjCalFields, refPreIndexFields, refAnObjCalFields, refQueryFieldNumbers);
        }
        if (!CollectionUtils.isEmpty(anObjDetailInfo.getReportCalFields())) {
            // 报表计算字段
            List<CalculateFieldBo> reportCalFields = anObjDetailInfo.getReportCalFields().stream().filter(anObjCalField ->
                    calcFields.stream().anyMatch(calcField -> calcField.getNumber().equals(anObjCalField.getFieldNumber())))
                    .collect(Collectors.toList());
            reportCalFields.forEach(field -> aggregationMap.putAll(field.getAggregationMap()));
            handleRefField(reportCalFields, refPreIndexFields, refReportCalFields, refQueryFieldNumbers);
        }

        // 设置透视字段
        List<QueryFieldBo> queryFields = anObjDetailInfo.getQueryFields();
        if (queryFields == null) {
            queryFields = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(Long.valueOf(Long.parseLong(anObjDetailInfo.getAnObj().getId())));
        }
        // Pivot measures not already present as query fields are appended as synthetic query
        // fields whose path equals their alias, so references to a pivot alias can be matched in
        // the filter below. The entity number is borrowed from the first query field, so the list
        // must be non-empty whenever a pivot measure is added.
        if (anObjDetailInfo.getAnObj() != null && !HRStringUtils.isEmpty(anObjDetailInfo.getAnObj().getId())) {
            List<PivotIndexFieldBo> analysePivotIndexes = AnalyseObjectService.getInstance().getAnalysePivotIndexes(
                    Long.valueOf(anObjDetailInfo.getAnObj().getId()), queryFields, anObjDetailInfo.getAnObjCalFields(), false);
            for (PivotIndexFieldBo analysePivotIndex : analysePivotIndexes) {
                if (queryFields.stream().anyMatch(field -> HRStringUtils.equals(field.getFieldAlias(), analysePivotIndex.getFieldAlias()))) {
                    continue;
                }
                QueryFieldBo pivotIndexFieldBo = new QueryFieldBo();
                pivotIndexFieldBo.setFieldName(analysePivotIndex.getFieldName());
                pivotIndexFieldBo.setFieldAlias(analysePivotIndex.getFieldAlias());
                pivotIndexFieldBo.setFieldPath(analysePivotIndex.getFieldAlias());
                pivotIndexFieldBo.setEntityNumber(queryFields.get(0).getEntityNumber());
                pivotIndexFieldBo.setValueType(analysePivotIndex.getValueType());
                queryFields.add(pivotIndexFieldBo);
            }
        }
        // Matching is by alias; a referenced name that matches no query field is dropped silently.
        // The result is a set, so the order of the resulting entity fields is not fixed.
        Set<QueryFieldBo> refQueryFields = queryFields.stream()
                .filter(queryFieldBo -> refQueryFieldNumbers.contains(queryFieldBo.getFieldAlias()))
                .collect(Collectors.toSet());

        List<ReportField> rowFieldList = new ArrayList<>(16);
        rowFieldList.addAll(preIndexBos2PreIdxFields(refPreIndexFields));
        rowFieldList.addAll(queryFieldBos2EntityPropFields(refQueryFields, aggregationMap));
        // Referenced calculated fields are sorted by order before duplicates are removed. For each
        // field number, the first copy in sorted order is kept, and the output follows ascending
        // order.
        refAnObjCalFields = refAnObjCalFields.stream().sorted(Comparator.comparingInt(CalculateFieldBo::getOrder)).collect(Collectors.toList());
        rowFieldList.addAll(calculateFieldBos2ReportFields(distinctList(refAnObjCalFields), aggregationMap));
        refReportCalFields = refReportCalFields.stream().sorted(Comparator.comparingInt(CalculateFieldBo::getOrder)).collect(Collectors.toList());
        rowFieldList.addAll(calculateFieldBos2ReportFields(distinctList(refReportCalFields), aggregationMap));

        // One flag is applied to every collected field: false for data-store queries, true
        // otherwise.
        boolean dataStore = reportQueryParamInfo.isDataStore();
        if (dataStore) {
            rowFieldList.forEach(reportField -> reportField.setDependField(false));
        } else {
            rowFieldList.forEach(reportField -> reportField.setDependField(true));
        }

        return rowFieldList;
    }


    /**
     * Removes calculated fields whose field number repeats, keeping the first occurrence and the
     * input order; e.g. numbers [a, b, a] give [a, b]. Membership is checked by scanning a list,
     * so the cost grows quadratically with the number of fields.
     */
    private static List<CalculateFieldBo> distinctList(List<CalculateFieldBo> calFields) {
        List<String> filterCalFields = new ArrayList<>();
        List<CalculateFieldBo> distinctCalFields = new ArrayList<>();
        for (CalculateFieldBo calculateFieldBo : calFields) {
            if (!filterCalFields.contains(calculateFieldBo.getFieldNumber())) {
                filterCalFields.add(calculateFieldBo.getFieldNumber());
                distinctCalFields.add(calculateFieldBo);
            }
        }
        return distinctCalFields;
    }


    /**
     * Depth-first collection of everything the given calculated fields reference. Entity field
     * names go into refQueryFields, preset indexes into refPreIndexBos, and referenced calculated
     * fields into refCalFields before the method recurses into their own references. Because
     * refCalFields is a list, a field reached along several paths is added once per path, which is
     * why callers run distinctList afterwards. References must not form a cycle, since no visited
     * set is kept.
     */
    private static void handleRefField(List<CalculateFieldBo> calculateFields, Set<PreIndexBo> refPreIndexBos, List<CalculateFieldBo> refCalFields, Set<String> refQueryFields) {
        for (CalculateFieldBo calculateFieldBo : calculateFields) {
            refQueryFields.addAll(calculateFieldBo.getRefEntityFields());
            refPreIndexBos.addAll(calculateFieldBo.getRefPreIndexes());
            refCalFields.addAll(calculateFieldBo.getRefCalculateFields());
            if (!CollectionUtils.isEmpty(calculateFieldBo.getRefCalculateFields()))
                handleRefField(calculateFieldBo.getRefCalculateFields(), refPreIndexBos, refCalFields, refQueryFields);
        }
    }

    /**
     * Numeric fields become index fields unless their alias ends in ".id"; e.g. "dept.id" of type
     * long stays a LatitudeField. An index field takes its calculation function from
     * aggregationMap by alias when a non-empty entry exists; otherwise the function is left unset.
     */
    private static List<EntityPropField> queryFieldBos2EntityPropFields(Collection<QueryFieldBo> refQueryFields, Map<String, String> aggregationMap) {
        List<EntityPropField> entityPropFields = new ArrayList<>(refQueryFields.size());
        for (QueryFieldBo queryFieldBo : refQueryFields) {
            if (TransformUtil.isIndex(queryFieldBo.getValueType()) && !queryFieldBo.getFieldAlias().endsWith(".id")) {
                EntityPrimitiveIndexField entityPrimitiveIndexField = queryFieldBo2EntityPrimitiveIndexField(queryFieldBo);
                String aggregation = aggregationMap.get(queryFieldBo.getFieldAlias());
                if (HRStringUtils.isNotEmpty(aggregation)) {
                    entityPrimitiveIndexField.setCalcFunction(aggregation);
                }
                entityPropFields.add(entityPrimitiveIndexField);
            } else {
                entityPropFields.add(queryFieldBo2LatitudeField(queryFieldBo));
            }
        }
        return entityPropFields;
    }

    /**
     * Single-field variant: unlike the collection conversion above, it has no ".id" exception and
     * applies no aggregation.
     */
    public static EntityPropField queryFieldBo2EntityPropField(QueryFieldBo queryFieldBo) {
        if (TransformUtil.isIndex(queryFieldBo.getValueType())) {
            return queryFieldBo2EntityPrimitiveIndexField(queryFieldBo);
        } else {
            return queryFieldBo2LatitudeField(queryFieldBo);
        }
    }

    /**
     * Minimal index field carrying only alias, type, path and localized name; the field name must
     * not be null.
     */
    private static EntityPrimitiveIndexField queryFieldBo2EntityPrimitiveIndexField(QueryFieldBo queryFieldBo) {
        EntityPrimitiveIndexField entityPrimitiveIndexField = new EntityPrimitiveIndexField();
        entityPrimitiveIndexField.setFieldAlias(queryFieldBo.getFieldAlias());
        entityPrimitiveIndexField.setFieldType(queryFieldBo.getValueType());
        entityPrimitiveIndexField.setPropFullPath(queryFieldBo.getFieldPath());
        entityPrimitiveIndexField.setPropName(queryFieldBo.getFieldName().getLocaleValue());
        return entityPrimitiveIndexField;
    }

    /**
     * Minimal dimension counterpart, with the same four values and the same non-null name
     * requirement.
     */
    private static LatitudeField queryFieldBo2LatitudeField(QueryFieldBo queryFieldBo) {
        LatitudeField latitudeField = new LatitudeField();
        latitudeField.setFieldAlias(queryFieldBo.getFieldAlias());
        latitudeField.setFieldType(queryFieldBo.getValueType());
        latitudeField.setPropFullPath(queryFieldBo.getFieldPath());
        latitudeField.setPropName(queryFieldBo.getFieldName().getLocaleValue());
        return latitudeField;
    }


    private static List<PresetIndexField> preIndexBos2PreIdxFields(Collection<PreIndexBo> preIndexBos) {
        List<PresetIndexField> presetIndexFields = new ArrayList<>(preIndexBos.size());
        for (PreIndexBo bo : preIndexBos) {
        }
        return presetIndexFields;
    }

    private static BizServicePresetIndexField preIndexBo2BizServicePreIdxField(PreIndexBo preIndexBo) {
        return new BizServicePresetIndexField();
    }

    private static AnalysisObjectPresetIndexField preIndexBo2AnObjPreIdxField(PreIndexBo preIndexBo) {
        return new AnalysisObjectPresetIndexField();
    }

    /**
     * Mirrors calculateFieldBo2ReportField for fields reached only as references, so no FieldInfo
     * exists and null is passed. Aggregate fields instead take their function from aggregationMap
     * by field number, and stay without one when the map has no non-empty entry.
     */
    private static List<ReportField> calculateFieldBos2ReportFields(Collection<CalculateFieldBo> refCalFields, Map<String, String> aggregationMap) {
        List<ReportField> reportFields = new ArrayList<>(refCalFields.size());
        for (CalculateFieldBo calculateFieldBo : refCalFields) {
            if (CollectionUtils.isNotEmpty(calculateFieldBo.getRefPreIndexes()) || HRStringUtils.equals(calculateFieldBo.getCalMethod(), "summary")) {
                reportFields.add(calculateFieldBo2NonAggregateIndexField(null, calculateFieldBo));
            } else {
                AggregateIndexField aggregateIndexField = calculateFieldBo2AggregateIndexField(null, calculateFieldBo);
                String aggregation = aggregationMap.get(calculateFieldBo.getFieldNumber());
                if (HRStringUtils.isNotEmpty(aggregation)) {
                    aggregateIndexField.setCalcFunction(aggregation);
                }
                reportFields.add(aggregateIndexField);
            }
        }
        return reportFields;
    }

    /**
     * Maps selected measures back to preset index references: id, localized name, and the alias as
     * field number, which is the value the dependency sets read from PreIndexBo. Produces one
     * result per input, in order; each field name must be non-null.
     */
    public static List<PreIndexBo> indexFieldInfos2PreIdxBos(List<IndexFieldInfo> preIdxs) {
        List<PreIndexBo> preIndexBos = new ArrayList<>(preIdxs.size());
        for (IndexFieldInfo indexFieldInfo : preIdxs) {
            PreIndexBo preIndexBo = new PreIndexBo();
            preIndexBo.setId(indexFieldInfo.getFieldId());
            preIndexBo.setFieldName(indexFieldInfo.getFieldName().getLocaleValue());
            preIndexBo.setFieldNumber(indexFieldInfo.getFieldAlias());
            preIndexBos.add(preIndexBo);
        }
        return preIndexBos;
    }
}
