// Stand-in for the host's kd.bos.entity.BasedataEntityType: the type of a base-data entity.
package kd.bos.entity;

/**
 * A base-data entity's type: the property that names a record (the primary key's is its
 * type's).
 */
public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return "name";
    }
}
