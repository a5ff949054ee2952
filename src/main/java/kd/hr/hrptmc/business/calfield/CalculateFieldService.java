/*
 * Reads and writes calculated-field records of one store entity: a record with no report belongs
 * to the analysis object itself, and a record with a report belongs to that report. The
 * analysis-object loader maps rows to CalculateFieldBo, including the selection and the referenced
 * fields, which are parsed from JSON text; saveAnObjCalFields writes them back in that same JSON
 * form. The report loaders read fewer columns and tag their results with the source "report".
 * getDimCountFieldAlias and generateCalculateFieldForCount build the count field of a dimension,
 * and the class keeps no state.
 */
package kd.hr.hrptmc.business.calfield;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * Reads calculated fields.
 */
public class CalculateFieldService {

    private static final String ENTITY_CAL_FIELD = "hrptmc_calculatefield";

    /**
     * One shared instance serves every caller, because the only fields are static constants.
     */
    private static final CalculateFieldService INSTANCE = new CalculateFieldService();

    private CalculateFieldService() {
    }

    public static CalculateFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * The calculated fields of an analysis object; with withHidden false, the hidden ones are
     * left out.
     */
    public List<CalculateFieldBo> loadCalFieldsByAnObjIdForBo(Long anObjId, boolean withHidden) {
        QFilter filter = new QFilter("anobj", "=", anObjId);
        if (!withHidden) {
            // Rows with hidden set to true are kept unless withHidden is false.
            filter.and(new QFilter("hidden", "=", Boolean.FALSE));
        }
        // Requiring an empty report restricts the result to the analysis object's own fields;
        // report-made fields on the same object are left out.
        filter.and(new QFilter("report", "is null", null));
        DynamicObject[] fieldDys = new HRBaseServiceHelper(ENTITY_CAL_FIELD).query(
                "number,name,valuetype,expr,viewexpr,selected,refentityfields,refcalfields",
                new QFilter[]{filter});
        List<CalculateFieldBo> calculateFields = new ArrayList<>(fieldDys.length);
        for (DynamicObject fieldDy : fieldDys) {
            CalculateFieldBo calculateField = new CalculateFieldBo();
            calculateField.setId(String.valueOf(fieldDy.getPkValue()));
            calculateField.setAnObjId(anObjId);
            calculateField.setFieldName(LocaleString.fromMap((Map<String, ?>) fieldDy.get("name")));
            calculateField.setFieldNumber(fieldDy.getString("number"));
            calculateField.setValueType(fieldDy.getString("valuetype"));
            calculateField.setExpr(fieldDy.getString("expr"));
            calculateField.setViewExpr(fieldDy.getString("viewexpr"));
            calculateField.setSelected(fieldDy.getBoolean("selected"));
            calculateField.setSource("anobj");
            // Index counts up from 0 in the order the query returns rows, and no sort order is
            // given.
            calculateField.setIndex(calculateFields.size());
            String refEntityFields = fieldDy.getString("refentityfields");
            // A null or empty column leaves the list as the BO was built with it.
            if (HRStringUtils.isNotEmpty(refEntityFields)) {
                // The column holds a JSON array of field aliases, which is parsed into a list of
                // strings.
                calculateField.setRefEntityFields(JSON.parseArray(refEntityFields, String.class));
            }
            String refCalFields = fieldDy.getString("refcalfields");
            if (HRStringUtils.isNotEmpty(refCalFields)) {
                // Each element of this JSON array is parsed into a whole CalculateFieldBo.
                calculateField.setRefCalculateFields(JSON.parseArray(refCalFields, CalculateFieldBo.class));
            }
            calculateFields.add(calculateField);
        }
        return calculateFields;
    }

    /**
     * The calculated fields the reports on an analysis object made (name and number).
     */
    public DynamicObject[] queryReportCalFieldNameNumsForAnObj(Long anObjId) {
        // Returns raw rows rather than BOs; the "is not null" report filter keeps only fields that
        // reports made.
        return new HRBaseServiceHelper(ENTITY_CAL_FIELD).query("name,number",
                new QFilter[]{new QFilter("anobj", "=", anObjId), new QFilter("report", "is not null", null)});
    }

    /**
     * Saves the calculated fields of an analysis object in place of those it saved before; those
     * of its reports stay.
     */
    public void saveAnObjCalFields(Long anObjId, List<CalculateFieldBo> calculateFields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_CAL_FIELD);
        // The delete comes before the inserts so the new list replaces the old one; rows that
        // reports made survive because the filter requires an empty report. An empty list just
        // clears the object's own fields.
        helper.deleteByFilter(new QFilter[]{new QFilter("anobj", "=", anObjId), new QFilter("report", "is null", null)});
        for (CalculateFieldBo calculateField : calculateFields) {
            DynamicObject fieldDy = helper.generateEmptyDynamicObject();
            fieldDy.set("anobj", anObjId);
            fieldDy.set("number", calculateField.getFieldNumber());
            fieldDy.set("name", calculateField.getFieldName());
            fieldDy.set("valuetype", calculateField.getValueType());
            fieldDy.set("expr", calculateField.getExpr());
            fieldDy.set("viewexpr", calculateField.getViewExpr());
            // A null selection is stored as false.
            fieldDy.set("selected", Boolean.TRUE.equals(calculateField.getSelected()));
            fieldDy.set("source", "anobj");
            // Both lists are stored as JSON text, the same form loadCalFieldsByAnObjIdForBo parses
            // back.
            fieldDy.set("refentityfields", JSON.toJSONString(calculateField.getRefEntityFields()));
            fieldDy.set("refcalfields", JSON.toJSONString(calculateField.getRefCalculateFields()));
            // Each row is saved separately, in list order.
            helper.saveOne(fieldDy);
        }
    }

    /**
     * The control a calculated field of that value type is shown with.
     */
    public String getControlTypeByValueType(String valueType) {
        // Integer and long share the integer control; any other value, null included, falls
        // through to "text".
        if ("integer".equals(valueType) || "long".equals(valueType)) {
            return "integer";
        } else if ("bigdecimal".equals(valueType)) {
            return "decimal";
        } else if ("datetime".equals(valueType)) {
            return "datetime";
        } else if ("boolean".equals(valueType)) {
            return "checkbox";
        }
        return "text";
    }

    /**
     * The calculated fields a report made on its analysis object.
     */
    public List<CalculateFieldBo> loadCalFieldsByReportIdForBo(Long anObjId, Long reportId, List<QueryFieldBo> queryFields) {
        // Only number, name, value type and expression are read, so selection, view expression and
        // references stay as the BO is built.
        DynamicObject[] fieldDys = new HRBaseServiceHelper(ENTITY_CAL_FIELD).query("number,name,valuetype,expr",
                new QFilter[]{new QFilter("anobj", "=", anObjId), new QFilter("report", "=", reportId)});
        List<CalculateFieldBo> calculateFields = new ArrayList<>(fieldDys.length);
        for (DynamicObject fieldDy : fieldDys) {
            CalculateFieldBo calculateField = new CalculateFieldBo(LocaleString.fromMap((Map<String, ?>) fieldDy.get("name")),
                    fieldDy.getString("number"));
            calculateField.setId(String.valueOf(fieldDy.getPkValue()));
            calculateField.setValueType(fieldDy.getString("valuetype"));
            calculateField.setExpr(fieldDy.getString("expr"));
            calculateField.setSource("report");
            calculateFields.add(calculateField);
        }
        return calculateFields;
    }

    /**
     * The calculated fields a report made, loaded whole with the fields they refer to.
     */
    public DynamicObject[] loadCalFieldByReportId(long reportId) {
        // Unlike the other readers, this one filters by report alone and loads whole objects
        // instead of chosen columns.
        return new HRBaseServiceHelper(ENTITY_CAL_FIELD).loadDynamicObjectArray(
                new QFilter[]{new QFilter("report", "=", reportId)});
    }

    /**
     * The number of the count index made from a dimension, as "e1_dept_dimcount" from "e1.dept".
     */
    public String getDimCountFieldAlias(String fieldAlias) {
        // Every dot is replaced, so "a.b.c" gives "a_b_c_dimcount".
        return fieldAlias.replace('.', '_') + "_dimcount";
    }

    /**
     * A report's calculated field that counts a dimension's values.
     *
     * @param fieldAlias  the dimension's alias
     * @param displayName the index's name
     * @param index       its position among the report's calculated fields
     */
    public CalculateFieldBo generateCalculateFieldForCount(String fieldAlias, LocaleString displayName, int index) {
        // The number comes from the alias alone, so two counts on the same dimension get the same
        // number.
        CalculateFieldBo calculateField = new CalculateFieldBo(displayName, getDimCountFieldAlias(fieldAlias));
        calculateField.setValueType(DataTypeEnum.INTEGER.getDataTypeKey());
        calculateField.setControlType(FieldControlType.INTEGER.getValue());
        // The count method takes the dimension alias itself as its expression.
        calculateField.setCalMethod("count");
        calculateField.setExpr(fieldAlias);
        // The view expression is the name in the current locale.
        calculateField.setViewExpr(displayName.getLocaleValue());
        calculateField.setSource("report");
        calculateField.setIndex(index);
        calculateField.setSelected(Boolean.TRUE);
        // Records the dimension as a field that this calculated field refers to.
        calculateField.getRefEntityFields().add(fieldAlias);
        return calculateField;
    }
}
