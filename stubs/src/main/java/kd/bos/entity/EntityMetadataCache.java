// Stand-in for the host's kd.bos.entity.EntityMetadataCache.
package kd.bos.entity;

import standin.Metadata;

/**
 * The entity types by id.
 */
public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.entityType(entityNumber);
    }
}
