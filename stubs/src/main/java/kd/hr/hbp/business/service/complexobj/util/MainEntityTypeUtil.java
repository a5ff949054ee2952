// Stand-in for the host's kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil.
package kd.hr.hbp.business.service.complexobj.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import standin.Metadata;

/**
 * Reads entity types once per instance.
 */
public class MainEntityTypeUtil {
    private final Map<String, MainEntityType> types = new HashMap<>();

    public MainEntityType getMainEntityType(String entityNumber) {
        return types.computeIfAbsent(entityNumber, Metadata::entityType);
    }
}
