// Stand-in for the host's kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty.
package kd.bos.dataentity.metadata.dynamicobject;

/**
 * A property holding a plain value.
 */
public class DynamicSimpleProperty extends DynamicProperty {
    private boolean dbIgnore;

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    /**
     * Whether the field has no table column: it lives only in the form's model.
     */
    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }
}
