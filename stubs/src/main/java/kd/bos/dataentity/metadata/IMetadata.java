// Stand-in for the host's kd.bos.dataentity.metadata.IMetadata.
package kd.bos.dataentity.metadata;

/**
 * A named piece of metadata.
 */
public interface IMetadata {
    String getName();
}
