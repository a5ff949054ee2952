// Stand-in for the host's kd.bos.dataentity.entity.DynamicObject.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A data object: a value for each property of its type. Setting a value converts it the way the
 * property does; a name the type does not have is refused.
 */
public class DynamicObject {
    private final DataEntityState dataEntityState = new DataEntityState();
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty property : type.getProperties()) {
            values.put(property.getName(), property.createDefaultValue());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException(
                    String.format("%s has no property %s", type.getName(), name));
        }
        return property;
    }

    /**
     * The value of the property, which must exist; a dotted path goes through base data, and
     * a base-data field's name ending in "_id" gives its id.
     */
    public Object get(String name) {
        if (name.endsWith("_id") && type.getProperty(name) == null
                && type.getProperty(name.substring(0, name.length() - 3)) != null) {
            // a base-data field's id, as "anobjfield_id"
            Object value = get(name.substring(0, name.length() - 3));
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name) == null) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        property(name);
        return values.get(name);
    }

    /**
     * Whether the type has a property of that name.
     */
    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public void set(String name, Object value) {
        values.put(name, property(name).convert(value));
    }

    public Object getPkValue() {
        String key = type.getPrimaryKeyName();
        return containsProperty(key) ? values.get(key) : null;
    }

    /**
     * The value as text: a multi-language value in the current language.
     */
    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    @Override
    public String toString() {
        Map<String, Object> shown = new LinkedHashMap<>();
        values.forEach((name, value) -> shown.put(name, value instanceof DynamicObject
                ? ((DynamicObject) value).getPkValue() : value));
        return shown.toString();
    }

    public int getInt(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null || value.toString().isEmpty() ? 0 : Integer.parseInt(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString())
                || "true".equalsIgnoreCase(value.toString()));
    }

    public java.util.Date getDate(String name) {
        return (java.util.Date) get(name);
    }
}
