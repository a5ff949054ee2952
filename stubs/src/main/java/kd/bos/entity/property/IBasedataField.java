// Stand-in for the host's kd.bos.entity.property.IBasedataField.
package kd.bos.entity.property;

/**
 * A field that refers to records of a base data entity.
 */
public interface IBasedataField {
    String getBaseEntityId();
}
