package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * Reads analysis objects and their fields.
 */
public class AnalyseObjectService {

    private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

    private AnalyseObjectService() {
    }

    public static AnalyseObjectService getInstance() {
        return INSTANCE;
    }

    /**
     * The analysis objects (id, number, name) whose name starts with the prefix and ends with the
     * suffix.
     */
    public DynamicObjectCollection getAnObjDysStartWithName(String prefix, String suffix) {
        return new HRBaseServiceHelper("hrptmc_analyseobject").queryOriginalCollection("id,number,name",
                new QFilter[]{new QFilter("name", "like", prefix + "%" + suffix)});
    }

    /**
     * The query fields of an analysis object, in the order they were saved.
     */
    public List<QueryFieldBo> queryAndAssembleQueryFields(Long anObjId) {
        DynamicObject[] fieldDys = new HRBaseServiceHelper("hrptmc_anobjqueryfield").query(
                "fieldname,fieldalias,valuetype", new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<QueryFieldBo> queryFields = new ArrayList<>(fieldDys.length);
        for (DynamicObject fieldDy : fieldDys) {
            QueryFieldBo queryField = new QueryFieldBo();
            queryField.setFieldName(LocaleString.fromMap((Map<String, ?>) fieldDy.get("fieldname")));
            queryField.setFieldAlias(fieldDy.getString("fieldalias"));
            queryField.setValueType(fieldDy.getString("valuetype"));
            queryFields.add(queryField);
        }
        return queryFields;
    }

    /**
     * The index fields the analysis object's pivots make: for each pivot, one field per dimension
     * value, named by the value (and, when withIndexName is set, the index field's name after it)
     * and typed as the index field, which is a query or calculated field.
     */
    public List<PivotIndexFieldBo> getAnalysePivotIndexes(Long anObjId, List<QueryFieldBo> queryFields,
            List<CalculateFieldBo> calculateFields, boolean withIndexName) {
        Map<String, String[]> indexFields = Stream.concat(
                queryFields.stream().map(field -> new String[]{field.getFieldAlias(), field.getFieldName().getLocaleValue(),
                        field.getValueType()}),
                calculateFields.stream().map(field -> new String[]{field.getFieldNumber(),
                        field.getFieldName().getLocaleValue(), field.getValueType()}))
                .collect(Collectors.toMap(field -> field[0], Function.identity(), (first, second) -> first));
        List<PivotIndexFieldBo> pivotIndexes = new ArrayList<>();
        DynamicObject[] pivotDys = new HRBaseServiceHelper("hrptmc_anobjpivot").query(
                "pivotindexalias,dimvalues", new QFilter[]{new QFilter("anobj", "=", anObjId)});
        Arrays.stream(pivotDys).forEach(pivotDy -> {
            String[] indexField = indexFields.get(pivotDy.getString("pivotindexalias"));
            if (indexField == null) {
                return;
            }
            for (DynamicObject dimValue : pivotDy.getDynamicObjectCollection("dimvalues")) {
                PivotIndexFieldBo pivotIndex = new PivotIndexFieldBo();
                String name = dimValue.getString("dimname");
                pivotIndex.setFieldName(new LocaleString(withIndexName ? name + "-" + indexField[1] : name));
                pivotIndex.setFieldAlias(indexField[0] + "_" + dimValue.getString("dimvalue"));
                pivotIndex.setValueType(indexField[2]);
                pivotIndexes.add(pivotIndex);
            }
        });
        return pivotIndexes;
    }

    /**
     * The analysis object's record, or null when there is none.
     */
    public DynamicObject getAnObjDy(Long anObjId) {
        DynamicObject[] anObjDys = new HRBaseServiceHelper("hrptmc_analyseobject").query(
                "id,number,name,objecttype,enable,createtime,virtualentity", new QFilter[]{new QFilter("id", "=", anObjId)});
        return anObjDys.length == 0 ? null : anObjDys[0];
    }

    /**
     * Whether a value type is an index's (a number).
     */
    public boolean isIndexField(String valueType) {
        return "integer".equals(valueType) || "long".equals(valueType) || "bigdecimal".equals(valueType);
    }

    /**
     * Whether a field alias is not a base data's id field (which ends in ".id" or "_id").
     */
    public boolean isNotIdField(String fieldAlias) {
        return fieldAlias != null && !fieldAlias.endsWith(".id") && !fieldAlias.endsWith("_id");
    }

    /**
     * Whether an analysis object of that type reads a virtual entity: a file-source object does.
     */
    public boolean isVirtualEntityAnObj(String objectType) {
        return "filesource".equals(objectType);
    }

    /**
     * The complex object an analysis object queries: its query fields' entity as the main entity
     * (aliased by its number) and each query field by alias and path.
     */
    public HRComplexObjContext getComplexObjContext(Long anObjId) {
        DynamicObject[] fieldDys = new HRBaseServiceHelper("hrptmc_anobjqueryfield").query(
                "fieldalias,fieldpath,entitynumber,valuetype", new QFilter[]{new QFilter("anobj", "=", anObjId)});
        HRComplexObjContext context = new HRComplexObjContext();
        for (DynamicObject fieldDy : fieldDys) {
            String entityNumber = fieldDy.getString("entitynumber");
            if (context.getJoinEntityList().stream().noneMatch(entity -> entity.getEntityNumber().equals(entityNumber))) {
                JoinEntityCommonBo joinEntity = new JoinEntityCommonBo();
                joinEntity.setEntityAlias(entityNumber);
                joinEntity.setEntityNumber(entityNumber);
                context.getJoinEntityList().add(joinEntity);
            }
            HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo();
            fieldInfo.setAlias(fieldDy.getString("fieldalias"));
            fieldInfo.setFieldPath(fieldDy.getString("fieldpath"));
            fieldInfo.setValueType(fieldDy.getString("valuetype"));
            context.getComplexObjFieldInfoList().add(fieldInfo);
        }
        return context;
    }

    /**
     * How a report's query keeps computed batches: in the page cache, a batch of 500 rows at a
     * time.
     */
    public RepQueryConfigBo queryRepQueryConfigBo(Long reportId, IPageCache pageCache) {
        RepQueryConfigBo configBo = new RepQueryConfigBo();
        configBo.setEnableCache(reportId != null);
        configBo.setCacheSize(500);
        return configBo;
    }

    /**
     * The query fields with those ids, in the order they were saved.
     */
    public List<QueryFieldBo> queryAndAssembleQueryFields(List<Long> fieldIds) {
        DynamicObject[] fieldDys = new HRBaseServiceHelper("hrptmc_anobjqueryfield").query(
                "fieldname,fieldalias,valuetype", new QFilter[]{new QFilter("id", "in", fieldIds)});
        List<QueryFieldBo> queryFields = new ArrayList<>(fieldDys.length);
        for (DynamicObject fieldDy : fieldDys) {
            QueryFieldBo queryField = new QueryFieldBo();
            queryField.setId(String.valueOf(fieldDy.getPkValue()));
            queryField.setFieldName(LocaleString.fromMap((Map<String, ?>) fieldDy.get("fieldname")));
            queryField.setFieldAlias(fieldDy.getString("fieldalias"));
            queryField.setValueType(fieldDy.getString("valuetype"));
            queryFields.add(queryField);
        }
        return queryFields;
    }
}
