// Stand-in for the HR base layer's kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil: entity types by number.
package kd.hr.hbp.business.service.complexobj.util;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Reads entity types, each once.
 */
public class MainEntityTypeUtil {
    private final java.util.Map<String, MainEntityType> types = new java.util.HashMap<>();

    public MainEntityType getMainEntityType(String entityNumber) {
        return types.computeIfAbsent(entityNumber, MetadataServiceHelper::getDataEntityType);
    }
}
