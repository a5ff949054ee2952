// Stand-in for the host's kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A property of a dynamic object type. Subclasses turn what is set into the value they hold and
 * say what a new object holds.
 */
public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String alias;
    private DynamicObjectType parent;
    private Object defaultValue;
    private LocaleString displayName;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name the user sees, else the property's name.
     */
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * The class of the values this property holds.
     */
    public Class<?> getPropertyType() {
        return Object.class;
    }

    /**
     * What a new data object holds for this property.
     */
    public Object createDefaultValue() {
        return defaultValue == null ? null : convert(defaultValue);
    }

    /**
     * Turns a value that is set into the value this property holds.
     */
    public Object convert(Object value) {
        return value;
    }
}
