// Stand-in for the host's kd.bos.servicehelper.MetadataServiceHelper: entity types from the stand-in's metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Metadata;

/**
 * Reads entity metadata.
 */
public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.entityType(entityNumber);
    }
}
