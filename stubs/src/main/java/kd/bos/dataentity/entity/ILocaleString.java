// Stand-in for the host's kd.bos.dataentity.entity.ILocaleString.
package kd.bos.dataentity.entity;

/**
 * A text with one value per language.
 */
public interface ILocaleString {
    /**
     * The text in the current language.
     */
    String getLocaleValue();
}
