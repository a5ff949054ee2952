// Stand-in for the host's kd.bos.orm.ORM: hands out ids.
package kd.bos.orm;

import kd.bos.id.ID;

/**
 * The object-relational mapper; only its id generator is used.
 */
public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /**
     * A new id for a record of the entity.
     */
    public long genLongId(String entityName) {
        return ID.genLongId();
    }
}
