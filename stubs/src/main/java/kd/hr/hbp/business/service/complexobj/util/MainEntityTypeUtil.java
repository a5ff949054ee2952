// Stand-in for the HR base layer's kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil.
package kd.hr.hbp.business.service.complexobj.util;

import kd.bos.entity.MainEntityType;
import standin.Metadata;

/**
 * Looks up entity types by number.
 */
public class MainEntityTypeUtil {
    public MainEntityType getMainEntityType(String entityNumber) {
        return Metadata.entityType(entityNumber);
    }
}
