package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * The values an analysis object's enumeration field takes: the combo items the field carries, or,
 * for a file-source object, the distinct values the import kept for the field's column.
 */
public class AnObjEnumFieldHandler {
    private final String objectType;

    /**
     * A handler for the fields of an analysis object of that type; its id and the entity types
     * are not needed to read these values.
     */
    public AnObjEnumFieldHandler(long anObjId, String objectType, MainEntityTypeUtil mainEntityTypeUtil) {
        this.objectType = objectType;
    }

    public List<AnObjEnumItem> getEnumItems(QueryFieldBo field) {
        List<AnObjEnumItem> items = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(field.getData())) {
            for (ValueMapItem item : SerializationUtils.fromJsonStringToList(field.getData(), ValueMapItem.class)) {
                items.add(new AnObjEnumItem(item.getValue(), item.getName()));
            }
        } else if ("filesource".equals(objectType) && field.getFieldPath() != null) {
            String column = field.getFieldPath().substring(field.getFieldPath().indexOf('.') + 1);
            DynamicObject[] valueDys = new HRBaseServiceHelper("hrptmc_fsenumvalue").query("value", new QFilter[]{
                new QFilter("tablename", "=", field.getEntityNumber()), new QFilter("fieldname", "=", column)});
            for (DynamicObject valueDy : valueDys) {
                items.add(new AnObjEnumItem(valueDy.getString("value"), new LocaleString(valueDy.getString("value"))));
            }
        }
        return items;
    }

    /**
     * One value of an enumeration field and its name.
     */
    public static class AnObjEnumItem {
        private final String value;
        private final LocaleString name;

        public AnObjEnumItem(String value, LocaleString name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public LocaleString getName() {
            return name;
        }
    }
}
