// Stand-in for the host's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The type of a dynamic object: its name and its properties in order.
 */
public class DynamicObjectType {
    private String name;
    private String primaryKeyName = "id";
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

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

    public List<DynamicProperty> getProperties() {
        return new ArrayList<>(properties.values());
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
}
