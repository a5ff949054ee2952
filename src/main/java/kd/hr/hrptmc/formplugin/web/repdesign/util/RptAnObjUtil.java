/*
 * Builds the AnObjDetailInfo a report designer works from for one analysis object, sorting its
 * query fields, calculated fields, group fields and pivot indexes into dimension and index lists.
 * getAnObjDetail(anObjId, isVersion, versionTime) reads either live data or a saved history
 * snapshot, then assembleAnObjDetail turns each field into a dimension or index. The overload that
 * also takes rptManageId adds date split dimensions and report calculated fields.
 * getAnObjDetailContainsPreIdx adds preset indexes on top of that. Each layer calls the one
 * beneath it, so the analysis-object entries are always added before the report-level ones.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnObjHisVersionService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.hisversion.ReportHisVersionConfigBo;
import kd.hr.hrptmc.business.repdesign.hisversion.ReportHisVersionService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjHisVersionConfigBo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 报表管理工具
 */
public class RptAnObjUtil {

    /**
     * True for the single or multiple combo control type values. The constant is compared first,
     * so a null controlType gives false.
     */
    private static boolean isComboControl(String controlType){
        return FieldControlType.COMBO.getValue().equals(controlType) ||
                FieldControlType.MUL_COMBO.getValue().equals(controlType);
    }

    /**
     * 为实体字段的枚举字段添加枚举项
     * @param queryFields
     */
    private static Map<String,String> entityFieldMap(long anObjId,String objectType,List<QueryFieldBo> queryFields) {
        Map<String,String> entityFieldMap = new HashMap<>(16);

        // Collectors.toMap throws IllegalStateException when two query fields share an alias, so
        // field aliases must be unique.
        Map<String, QueryFieldBo> queryFieldBoMap = queryFields.stream().collect(
                Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity()));
        AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(anObjId, objectType,new MainEntityTypeUtil());
        queryFieldBoMap.forEach((fieldAlias,fieldBo)->{
            if (AnalyseObjectUtil.isEnumType(fieldBo.getControlType())) {
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(fieldBo);
                List<ValueMapItem> comboItems = Lists.newArrayListWithCapacity(enumItems.size());
                for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
                    // The first constructor argument is left empty. Only the item's value and
                    // display name are carried over.
                    ValueMapItem comboItem = new ValueMapItem("", enumItem.getValue(), enumItem.getName());
                    comboItems.add(comboItem);
                }
                // Only enum-type fields get an entry, mapped from alias to a JSON array of items.
                // assembleAnObjDetail relies on whether the key is present to decide which fields
                // receive this data.
                entityFieldMap.put(fieldBo.getFieldAlias(), SerializationUtils.toJsonString(comboItems));
            }
        });
        return entityFieldMap;
    }

    /**
     * Reads live data only, without any history version.
     */
    public static AnObjDetailInfo getAnObjDetail(Long anObjId) {
        return getAnObjDetail(anObjId, false, null);
    }

    /**
     * A snapshot is used only when isVersion is true and one exists for versionTime. With no
     * snapshot, the live name, number, type and field lists are used instead.
     */
    public static AnObjDetailInfo getAnObjDetail(Long anObjId, boolean isVersion, Date versionTime) {
        AnObjDetailInfo anObjDetail = new AnObjDetailInfo();
        DynamicObject anObjDy = AnalyseObjectService.getInstance().getAnObjDy(anObjId);
        String anObjName = anObjDy.getString("name");
        String anObjNumber = anObjDy.getString("number");
        String objectType = anObjDy.getString("objecttype");
        AnObjHisVersionConfigBo anObjHisVersionConfigBo = null;
        if (isVersion) {
            anObjHisVersionConfigBo = AnObjHisVersionService.getInstance().getAnObjHisVersionConfigBo(anObjId, versionTime);
            if (anObjHisVersionConfigBo != null) {
                objectType = anObjHisVersionConfigBo.getObjectType();
                anObjName = anObjHisVersionConfigBo.getAnObjName();
                anObjNumber = anObjHisVersionConfigBo.getAnObjNumber();
            }
        }
        anObjDetail.setAnObjType(objectType);
        anObjDetail.setAnObj(new AnObjInfo(String.valueOf(anObjId), anObjName, anObjNumber));
        // Takes the object type from the snapshot when one was found, so a versioned detail
        // reflects the type at that time.
        anObjDetail.setVirtualEntity(AnalyseObjectService.getInstance().isVirtualEntityAnObj(objectType));

        List<QueryFieldBo> queryFields;
        List<CalculateFieldBo> anObjCalFields;
        List<PivotIndexFieldBo> analysePivotIndexes;
        List<AnObjGroupField> groupFields;
        if (isVersion && anObjHisVersionConfigBo != null) {
            queryFields = anObjHisVersionConfigBo.getQueryFieldBos();
            anObjCalFields = anObjHisVersionConfigBo.getCalculateFieldBos();
            analysePivotIndexes = anObjHisVersionConfigBo.getPivotIndexes();
            groupFields = anObjHisVersionConfigBo.getGroupFields();
        } else {
            queryFields = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
            anObjCalFields = CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(anObjId, true);
            // Pivot indexes are derived from the query and calculated fields just loaded, so they
            // must be loaded after them.
            analysePivotIndexes = AnalyseObjectService.getInstance().getAnalysePivotIndexes(anObjId,queryFields,anObjCalFields,false);
            groupFields = AnObjGroupFieldService.getInstance().getGroupFields(anObjId, queryFields);
        }
        anObjDetail.setQueryFields(queryFields);
        anObjDetail.setAnObjGroupFields(groupFields);
        anObjDetail.setAnObjCalFields(anObjCalFields);

        assembleAnObjDetail(anObjId,anObjDetail, groupFields, analysePivotIndexes);
        return anObjDetail;
    }

    /**
     * Fills the dimension and index lists of anObjDetail in a fixed order: query fields, then
     * selected calculated fields (including the converted group fields), then pivot indexes. It
     * also appends the group fields to the list returned by getAnObjCalFields.
     */
    private static void assembleAnObjDetail(long anObjId,AnObjDetailInfo anObjDetail, List<AnObjGroupField> groupFields, List<PivotIndexFieldBo> analysePivotIndexes) {
        List<QueryFieldBo> queryFields = anObjDetail.getQueryFields();
        List<CalculateFieldBo> anObjCalFields = anObjDetail.getAnObjCalFields();
        // 查询分组字段维度
        // 找所有服务端枚举值
        Map<String, List<ValueMapItem>> groupFieldEnumsMap = Maps.newHashMapWithExpectedSize(16);
        // Group enums are fetched only when group fields exist. Otherwise the map stays empty and
        // later lookups return null.
        if (!groupFields.isEmpty()) {
            // Group field ids must parse as long values, otherwise Long.parseLong throws
            // NumberFormatException.
            List<Long> anObjGroupIds = groupFields.stream().map(field -> Long.parseLong(field.getId()))
                    .collect(Collectors.toList());
            groupFieldEnumsMap = AnObjGroupFieldService.getInstance().getGroupFieldEnumsForReport(anObjGroupIds, queryFields);
        }
        // 分组字段作为计算字段
        groupFields.forEach(gf -> anObjCalFields.add(AnObjGroupFieldService.getInstance().transferGroupField(anObjCalFields, queryFields, gf)));

        //实体字段和枚举字段,给实体字段和枚举字段增加实体字段枚举值
        Map<String,String>  entityFieldMap = entityFieldMap(anObjId,anObjDetail.getAnObjType(),queryFields);


        //QueryFieldBo2DimensionFieldInfo
        for (QueryFieldBo queryFieldBo : queryFields) {
            // Base data id fields are skipped entirely and become neither dimension nor index.
            if (queryFieldBo.isBaseDataId()) {
                continue;
            }
            // The value type alone decides whether a query field becomes an index or a dimension.
            if (TransformUtil.isIndex(queryFieldBo.getValueType())) {
                anObjDetail.addIndex(TransformUtil.queryFieldBo2IndexFieldInfo(queryFieldBo));
            } else {
                //给实体字段和枚举字段增加实体字段枚举值
                if (entityFieldMap.containsKey(queryFieldBo.getFieldAlias())){
                    // The enum JSON takes priority. The boolean 1/0 data is only used for a
                    // checkbox boolean field that has no enum entry.
                    queryFieldBo.setData(entityFieldMap.get(queryFieldBo.getFieldAlias()));
                } else if (FieldControlType.CHECKBOX.getValue().equals(queryFieldBo.getControlType())
                        && DataTypeEnum.BOOLEAN.getDataTypeKey().equals(queryFieldBo.getValueType())){
                    //给布尔字段增加0,1
                    queryFieldBo.setData(getBooleanData());
                }
                anObjDetail.addDimension(TransformUtil.queryFieldBo2DimensionFieldInfo(queryFieldBo, true));
            }
        }
        // 增加计算选中的指标
        for (CalculateFieldBo calculateFieldBo : anObjCalFields) {
            // A null selected flag counts as unselected, so the field is skipped.
            if (calculateFieldBo.getSelected() == null || !calculateFieldBo.getSelected()) {
                continue;
            } else if (TransformUtil.isIndex(calculateFieldBo.getValueType())) {
                anObjDetail.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
            } else {
                // Group enum items are keyed by field number. They are attached only when the list
                // is non-empty, so other calculated dimensions keep whatever data the transform
                // set.
                List<ValueMapItem> groupFieldEnumItems = groupFieldEnumsMap.get(calculateFieldBo.getFieldNumber());
                DimensionFieldInfo dimensionFieldInfo = TransformUtil.calculateFieldBo2DimensionFieldInfo(calculateFieldBo);
                if (groupFieldEnumItems != null && !groupFieldEnumItems.isEmpty()) {
                    dimensionFieldInfo.setData(SerializationUtils.toJsonString(groupFieldEnumItems));
                }
                anObjDetail.addDimension(dimensionFieldInfo);
            }
        }
        // 增加建模阶段透视的指标
        for (PivotIndexFieldBo analysePivotIndex : analysePivotIndexes) {
            anObjDetail.addIndex(TransformUtil.pivotIndexFieldBo2IndexFieldInfo(analysePivotIndex));
        }
    }

    /**
     * Returns a JSON array of two items, value "1" and value "0", with localized yes and no
     * labels. assembleAnObjDetail gives it to checkbox fields of boolean value type.
     */
    public static String getBooleanData(){
        List<ValueMapItem> comboItems = new ArrayList<>();
        comboItems.add(new ValueMapItem("","1",LocaleStringUtils.getLocaleString(ResManager.loadKDString("是","ReportManageUtil_1", "hrmp-hrptmc-formplugin", new Object[0]))));
        comboItems.add(new ValueMapItem("","0",LocaleStringUtils.getLocaleString(ResManager.loadKDString("否","ReportManageUtil_2", "hrmp-hrptmc-formplugin", new Object[0]))));
        return SerializationUtils.toJsonString(comboItems);
    }

    public static AnObjDetailInfo getAnObjDetail(Long anObjId,Long rptManageId) {
        // Reads live data with no report history snapshot.
        return getAnObjDetail(anObjId,rptManageId,false,null,null);
    }

    /**
     * Extends the analysis-object detail with report-level data: date split dimensions, and the
     * report calculated fields as indexes. When reportHisVersionConfigBo is given, both come from
     * it instead of from stored report records.
     */
    public static AnObjDetailInfo getAnObjDetail(Long anObjId, Long rptManageId,boolean isVersion,Date versionTime,ReportHisVersionConfigBo reportHisVersionConfigBo) {
        AnObjDetailInfo anObjDetailInfo = getAnObjDetail(anObjId, isVersion,versionTime);
        // Maps query fields by id for the split-date lookup below. Duplicate ids make toMap throw
        // IllegalStateException.
        Map<String, QueryFieldBo> queryFieldBoMap = anObjDetailInfo.getQueryFields().stream().collect(Collectors.toMap(QueryFieldCommonBo::getId, bo -> bo));
        if (reportHisVersionConfigBo!=null){
            List<DimensionFieldInfo> dateSpiltFields = reportHisVersionConfigBo.getDateSpiltFields();
            // The snapshot already holds finished dimension objects, so they are added as-is
            // without lookup.
            dateSpiltFields.forEach(anObjDetailInfo::addDimension);
        }else {
            DynamicObject[] dys = ReportManageService.getSplitDate(rptManageId);
            if (null != dys && dys.length > 0) {
                for (DynamicObject dy : dys) {
                    // Each split-date row names its analysis-object field by id, and the row's
                    // number is passed on with the matching query field.
                    QueryFieldBo queryFieldBo = queryFieldBoMap.get(dy.getDynamicObject("anobjfield").getString("id"));
                    DimensionFieldInfo dimensionFieldInfo = TransformUtil.queryFieldBo2SplitData(queryFieldBo, dy.getString("number"));
                    anObjDetailInfo.addDimension(dimensionFieldInfo);
                }
            }
        }
        List<CalculateFieldBo> reportCalFields;
        if (reportHisVersionConfigBo!=null){
            reportCalFields = reportHisVersionConfigBo.getCalculateFieldBos();
        }else {
            // Live report calculated fields are loaded with the current query fields, which come
            // from the snapshot when isVersion found one.
            reportCalFields = CalculateFieldService.getInstance().loadCalFieldsByReportIdForBo(anObjId, rptManageId, anObjDetailInfo.getQueryFields());
        }
        anObjDetailInfo.setReportCalFields(reportCalFields);
        for (CalculateFieldBo calculateFieldBo : reportCalFields) {
            // Hidden calculated fields stay in reportCalFields but are not added as indexes. Every
            // other one becomes an index, whatever its value type.
            if (calculateFieldBo.isHideField()) {
                continue;
            }
            anObjDetailInfo.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
        }
        return anObjDetailInfo;
    }

    public static AnObjDetailInfo getAnObjDetailContainsPreIdx(long anObjId, long rptManageId){
        // Reads live data without any history version.
        return getAnObjDetailContainsPreIdx(anObjId, rptManageId, false, null);
    }

    public static AnObjDetailInfo getAnObjDetailContainsPreIdx(long anObjId, long rptManageId, boolean isVersion, Date versionTime){
        ReportHisVersionConfigBo reportHisVersionConfigBo = null;
        if (isVersion) {
            // A report snapshot is looked up only for versioned requests. If none exists, the live
            // path below is used.
            reportHisVersionConfigBo = ReportHisVersionService.getInstance().getReportHisVersionConfigBo(rptManageId, versionTime);
        }
        AnObjDetailInfo anObjDetailInfo = getAnObjDetail(anObjId, rptManageId, isVersion, versionTime, reportHisVersionConfigBo);
        if (reportHisVersionConfigBo!=null){
            // For a snapshot, its stored preset indexes are appended directly and the method
            // returns before the live preset lookup.
            anObjDetailInfo.getIndexList().addAll(reportHisVersionConfigBo.getPresetIndexes());
            return anObjDetailInfo;
        }
        PresetIndexServiceHelper presetIndexHelper = new PresetIndexServiceHelper();
        //查询出当前报表已经选中的预置指标
        List<IndexFieldInfo> allPreIndexS = presetIndexHelper.getPreIndexByReportId(rptManageId);

        List<IndexFieldInfo> allIndexS = anObjDetailInfo.getIndexList();
        // Guards against a null index list so the merge below always has a list to work on.
        if (null == allIndexS){
            allIndexS= new ArrayList<>(10);
        }

        //过滤掉此前的预置指标，重新合并
        allIndexS.removeIf(currIndex->"2".equals(currIndex.getFieldSrc()));

        // If nothing is left after removal, the helper's list itself becomes the index list.
        // Otherwise the presets are appended after the existing indexes.
        if (CollectionUtils.isEmpty(allIndexS)){
            allIndexS = allPreIndexS;
        }else {
            allIndexS.addAll(allPreIndexS);
        }
        // Set back explicitly because allIndexS may be a different list from the one the detail
        // held.
        anObjDetailInfo.setIndexList(allIndexS);
        return anObjDetailInfo;
    }

}
