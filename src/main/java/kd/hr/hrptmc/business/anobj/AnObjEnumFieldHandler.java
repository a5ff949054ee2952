package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * The enumeration values of an analysis object's fields: for an object made from an imported
 * file, the values the import kept for each text column of its table.
 */
public class AnObjEnumFieldHandler {

    private final long anObjId;

    private final MainEntityTypeUtil mainEntityTypeUtil;

    public AnObjEnumFieldHandler(long anObjId, MainEntityTypeUtil mainEntityTypeUtil) {
        this.anObjId = anObjId;
        this.mainEntityTypeUtil = mainEntityTypeUtil;
    }

    /**
     * An enumeration value.
     */
    public static class AnObjEnumItem {

        private final String value;

        public AnObjEnumItem(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The field's values, or null when it has none: the field's column is the last part of its
     * path, and its table the one of the analysis object's virtual entity.
     */
    public List<AnObjEnumItem> getEnumItems(QueryFieldCommonBo queryField) {
        DynamicObject[] anObjDys = new HRBaseServiceHelper("hrptmc_analyseobject").query("virtualentity",
                new QFilter[]{new QFilter("id", "=", anObjId)});
        String fieldPath = queryField.getFieldPath();
        if (anObjDys.length == 0 || anObjDys[0].getDynamicObject("virtualentity") == null || fieldPath == null) {
            return null;
        }
        String tableName = anObjDys[0].getDynamicObject("virtualentity").getString("tablename");
        DynamicObject[] valueDys = new HRBaseServiceHelper("hrptmc_fsenumvalue").query("value", new QFilter[]{
                new QFilter("tablename", "=", tableName),
                new QFilter("fieldname", "=", fieldPath.substring(fieldPath.lastIndexOf('.') + 1))});
        return valueDys.length == 0 ? null
                : Arrays.stream(valueDys).map(dy -> new AnObjEnumItem(dy.getString("value"))).collect(Collectors.toList());
    }
}
