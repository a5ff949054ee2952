// Stand-in for the host's kd.bos.metadata.entity.EntityMetadata.
package kd.bos.metadata.entity;

public class EntityMetadata {
}
