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

    String getLocaleValue_zh_CN();

    void setLocaleValue_zh_CN(String value);

    String getLocaleValue_en();

    void setLocaleValue_en(String value);

    String getLocaleValue_zh_TW();

    void setLocaleValue_zh_TW(String value);
}
