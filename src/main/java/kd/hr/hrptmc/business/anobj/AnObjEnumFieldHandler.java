package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * The items of the enum (combo) fields of an analysis object.
 */
public class AnObjEnumFieldHandler {

    private final DynamicObject anObjDy;

    private final MainEntityTypeUtil entityTypeUtil;

    public AnObjEnumFieldHandler(DynamicObject anObjDy, MainEntityTypeUtil entityTypeUtil) {
        this.anObjDy = anObjDy;
        this.entityTypeUtil = entityTypeUtil;
    }

    /**
     * The items of the combo field the query field's alias ends at; none for another field.
     */
    public List<AnObjEnumItem> getEnumItems(QueryFieldBo queryField) {
        return getEnumItems(AnalyseObjectUtil.parseFieldAliasGetProperty(queryField.getEntityNumber(),
                queryField.getFieldAlias(), entityTypeUtil));
    }

    /**
     * The items of a combo property; none for another property.
     */
    public List<AnObjEnumItem> getEnumItems(IDataEntityProperty property) {
        List<AnObjEnumItem> items = new ArrayList<>();
        if (property instanceof ComboProp) {
            ((ComboProp) property).getComboItems().forEach((value, name) -> items.add(new AnObjEnumItem(name, value)));
        }
        return items;
    }

    public DynamicObject getAnObjDy() {
        return anObjDy;
    }

    /**
     * An item of an enum field: its caption and stored value.
     */
    public static class AnObjEnumItem {

        private final String name;

        private final String value;

        public AnObjEnumItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
