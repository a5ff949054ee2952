// Stand-in for the host's kd.bos.entity.property.BasedataProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Metadata;
import standin.Store;

/**
 * A reference to a record of another entity: an id that is set is looked up in the store. A text
 * key, such as an entity object's number, stands for the record of that number and keeps the key
 * as its id.
 */
public class BasedataProp extends FieldProp implements IBasedataField {
    private String baseEntityId;

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value.toString().isEmpty() || "0".equals(value.toString())) {
            return null;
        }
        String id = value.toString().trim();
        boolean textId = Metadata.entityType(baseEntityId).getProperty("id") instanceof TextProp;
        if (!textId && !id.matches("-?\\d+")) {
            return byTextKey(id);
        }
        return Store.get().find(baseEntityId, textId ? id : Long.valueOf(id));
    }

    private DynamicObject byTextKey(String key) {
        DynamicObjectType type = new DynamicObjectType(baseEntityId);
        for (String name : new String[]{"id", "number", "name"}) {
            TextProp property = new TextProp();
            property.setName(name);
            type.addProperty(property);
        }
        DynamicObject reference = type.createInstance();
        List<DynamicObject> records = Store.get().query(baseEntityId, new QFilter[]{new QFilter("number", "=", key)});
        reference.set("id", key);
        reference.set("number", key);
        reference.set("name", records.isEmpty() ? key : records.get(0).getString("name"));
        return reference;
    }
    private MainEntityType complexType;
    private String displayProp;
    private String editSearchProp;
    private DynamicSimpleProperty refIdProp;
    private String refIdPropName;

    public MainEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(MainEntityType complexType) {
        this.complexType = complexType;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    /**
     * The property that holds the referenced record's id, named after this one with "_id".
     */
    public DynamicSimpleProperty createRefIDProp() {
        DynamicSimpleProperty property = new DynamicSimpleProperty();
        property.setName(getName() + "_id");
        return property;
    }

    public DynamicSimpleProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }
}
