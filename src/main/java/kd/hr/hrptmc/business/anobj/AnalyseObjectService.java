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
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * Reads analysis objects and their fields.
 */
public class AnalyseObjectService {

    private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

    private static final String OBJECT_TYPE_FILE_SOURCE = "filesource";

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
                "fieldname,fieldalias,fieldpath,valuetype", new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<QueryFieldBo> queryFields = new ArrayList<>(fieldDys.length);
        for (DynamicObject fieldDy : fieldDys) {
            QueryFieldBo queryField = new QueryFieldBo();
            queryField.setFieldName(LocaleString.fromMap((Map<String, ?>) fieldDy.get("fieldname")));
            queryField.setFieldAlias(fieldDy.getString("fieldalias"));
            queryField.setFieldPath(fieldDy.getString("fieldpath"));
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
     * Whether the analysis object was made from an imported file.
     */
    public boolean isFileSourceAnObj(Long anObjId) {
        return OBJECT_TYPE_FILE_SOURCE.equals(getObjectType(anObjId));
    }

    /**
     * Whether the analysis object rests on a virtual entity, as one made from an imported file
     * does.
     */
    public boolean isVirtualEntityAnObj(long anObjId) {
        DynamicObject[] anObjDys = new HRBaseServiceHelper("hrptmc_analyseobject").query("virtualentity",
                new QFilter[]{new QFilter("id", "=", anObjId)});
        return anObjDys.length > 0 && anObjDys[0].getDynamicObject("virtualentity") != null;
    }

    private String getObjectType(Long anObjId) {
        DynamicObject[] anObjDys = new HRBaseServiceHelper("hrptmc_analyseobject").query("objecttype",
                new QFilter[]{new QFilter("id", "=", anObjId)});
        return anObjDys.length == 0 ? null : anObjDys[0].getString("objecttype");
    }
}
