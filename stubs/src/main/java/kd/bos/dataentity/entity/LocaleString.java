// Stand-in for the host's kd.bos.dataentity.entity.LocaleString.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.lang.Lang;

/**
 * A multi-language text: language code to text. It serializes to JSON as that map.
 */
public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    /**
     * A text in the current language.
     */
    public LocaleString(String value) {
        put(Lang.get().name(), value);
    }

    /**
     * A text holding every entry of the map.
     */
    public static LocaleString fromMap(Map<String, ?> map) {
        LocaleString localeString = new LocaleString();
        if (map != null) {
            map.forEach((lang, text) -> localeString.put(lang, text == null ? null : text.toString()));
        }
        return localeString;
    }

    /**
     * The text in the current language, or in Chinese where the current language has none.
     */
    @Override
    public String getLocaleValue() {
        String value = get(Lang.get().name());
        return value != null ? value : get(Lang.zh_CN.name());
    }

    /**
     * Sets the text of the current language.
     */
    public void setLocaleValue(String value) {
        put(Lang.get().name(), value);
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get(Lang.zh_CN.name());
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        put(Lang.zh_CN.name(), value);
    }

    @Override
    public String getLocaleValue_en() {
        return get(Lang.en_US.name());
    }

    @Override
    public void setLocaleValue_en(String value) {
        put(Lang.en_US.name(), value);
    }

    @Override
    public String getLocaleValue_zh_TW() {
        return get(Lang.zh_TW.name());
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        put(Lang.zh_TW.name(), value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
