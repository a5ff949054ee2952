// Stand-in for the host's kd.bos.entity.MainEntityType.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * The type of an entity's head object.
 */
public class MainEntityType extends DynamicObjectType {
    private LocaleString displayName;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * The application the entity belongs to: the prefix of its id.
     */
    public String getAppId() {
        String name = getName();
        return name.indexOf('_') < 0 ? name : name.substring(0, name.indexOf('_'));
    }

    /**
     * The entity's name, else its number.
     */
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(getName()) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /**
     * The head's fields by name.
     */
    public Map<String, DynamicProperty> getAllFields() {
        Map<String, DynamicProperty> fields = new LinkedHashMap<>();
        getProperties().forEach(property -> fields.put(property.getName(), property));
        return fields;
    }

    /**
     * The head's field of the name, or null when it has none.
     */
    public DynamicProperty findProperty(String name) {
        return getProperty(name);
    }
}
