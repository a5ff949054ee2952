// Stand-in for the host's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * The type of a dynamic object: its name and its properties in order.
 */
public class DynamicObjectType implements Cloneable {
    private String name;
    private String primaryKeyName = "id";
    private Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name of the property holding the primary key, "id" unless set.
     */
    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    /**
     * The primary key's property.
     */
    public DynamicProperty getPrimaryKey() {
        return getProperty(getPrimaryKeyName());
    }

    public void setPrimaryKeyName(String primaryKeyName) {
        this.primaryKeyName = primaryKeyName;
    }

    /**
     * Adds a property, replacing one of the same name.
     */
    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.put(property.getName(), property);
    }

    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(properties.values());
    }

    /**
     * The property of that name, or null.
     */
    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    /**
     * A new object of this type, each property holding its default.
     */
    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        addProperty(property);
    }

    public void registerComplexProperty(DynamicProperty property) {
        addProperty(property);
    }

    public void registerCollectionProperty(DynamicProperty property) {
        addProperty(property);
    }

    /**
     * Adds a plain property of that name holding values of the given type, with that default.
     */
    public DynamicSimpleProperty registerProperty(String name, Class<?> type, Object defaultValue, boolean dbIgnore) {
        DynamicSimpleProperty property = new DynamicSimpleProperty();
        property.setName(name);
        property.setDefaultValue(defaultValue);
        addProperty(property);
        return property;
    }

    /**
     * A copy of the type whose own properties can be added to without changing this one.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new LinkedHashMap<>(properties);
        return copy;
    }
}
