package kd.hr.hrptmc.formplugin.web.filesource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;

/**
 * Keeps a custom sort of a file-source field: the values the import kept for the field's column
 * are stored again in the order the user chose, the others after them, so the field's values are
 * offered in that order next time.
 */
public class ReportFileSourceCustomSortHandler {

    private static final String ENTITY_ENUM_VALUE = "hrptmc_fsenumvalue";

    private ReportFileSourceCustomSortHandler() {
    }

    /**
     * Saves the custom sort of the field, when the analysis object is on an imported file and the
     * field's column has kept values; does nothing otherwise.
     *
     * @param anObjDetailInfo the report's analysis object
     * @param operateArea     row, column or legend
     * @param fieldInfoStr    the sorted field (a row field's JSON in the row area)
     */
    public static void saveCustomSortConfig(AnObjDetailInfo anObjDetailInfo, String operateArea, String fieldInfoStr) {
        FieldInfo fieldInfo = FieldInfoUtil.getFieldInfo(operateArea, fieldInfoStr);
        CustomSortInfo customSort = fieldInfo.getCustomSort();
        if (customSort == null || customSort.getValue() == null || anObjDetailInfo.getAnObj() == null
                || fieldInfo.getFieldPath() == null) {
            return;
        }
        DynamicObject[] anObjDys = new HRBaseServiceHelper("hrptmc_analyseobject").query("virtualentity",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(anObjDetailInfo.getAnObj().getId()))});
        // No stored object, or one without a virtual entity, has no imported table whose values
        // could be reordered.
        if (anObjDys.length == 0 || anObjDys[0].getDynamicObject("virtualentity") == null) {
            return;
        }
        String tableName = anObjDys[0].getDynamicObject("virtualentity").getString("tablename");
        String fieldPath = fieldInfo.getFieldPath();
        // Only the last path segment names the column: "e1.dept" gives "dept", and a path without
        // a dot is used whole.
        String fieldName = fieldPath.substring(fieldPath.lastIndexOf('.') + 1);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_ENUM_VALUE);
        QFilter[] filters = {new QFilter("tablename", "=", tableName), new QFilter("fieldname", "=", fieldName)};
        DynamicObject[] valueDys = helper.query("value", filters);
        if (valueDys.length == 0) {
            return;
        }
        // Both sets keep insertion order and drop duplicates. The chosen values the column still
        // keeps come first, in the user's order, then the remaining kept values in their stored
        // order. For example, kept [a, b, c] and sort [c, x, a] give [c, a, b]; x is dropped
        // because the column does not keep it.
        Set<String> values = new LinkedHashSet<>();
        Set<String> kept = new LinkedHashSet<>();
        for (DynamicObject valueDy : valueDys) {
            kept.add(valueDy.getString("value"));
        }
        customSort.getValue().stream().filter(kept::contains).forEach(values::add);
        values.addAll(kept);
        // The column's rows are deleted and saved again in the new order; the set of values never
        // grows or shrinks, only its order changes.
        helper.deleteByFilter(filters);
        List<DynamicObject> sorted = new ArrayList<>(values.size());
        for (String value : values) {
            DynamicObject valueDy = helper.generateEmptyDynamicObject();
            valueDy.set("tablename", tableName);
            valueDy.set("fieldname", fieldName);
            valueDy.set("value", value);
            sorted.add(valueDy);
        }
        helper.save(sorted.toArray(new DynamicObject[0]));
    }
}
