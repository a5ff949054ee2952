// Stand-in for the host's kd.bos.dataentity.resource.ResManager: texts in the current language.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

/**
 * The stand-in has no translations: a text is its default, with %s filled from the arguments.
 */
public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String module, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    /**
     * The text in every language (the stand-in has no translations).
     */
    public static LocaleString getLocaleString(String text, String key, String module) {
        LocaleString localeString = new LocaleString(text);
        localeString.setLocaleValue_zh_CN(text);
        localeString.setLocaleValue_zh_TW(text);
        localeString.setLocaleValue_en(text);
        return localeString;
    }
}
