// Stand-in for the HR base layer's kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil.
package kd.hr.hbp.business.service.complexobj.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import standin.Metadata;
import standin.Store;

/**
 * Looks up entity types by number, or by the id of the entity's bos_entityobject record.
 */
public class MainEntityTypeUtil {
    public MainEntityType getMainEntityType(String entityNumber) {
        if (entityNumber.matches("\\d+")) {
            List<DynamicObject> records = Store.get().query("bos_entityobject",
                    new QFilter[]{new QFilter("id", "=", Long.valueOf(entityNumber))});
            if (!records.isEmpty()) {
                return Metadata.entityType(records.get(0).getString("number"));
            }
        }
        return Metadata.entityType(entityNumber);
    }
}
