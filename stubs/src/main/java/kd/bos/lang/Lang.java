// Stand-in for the host's kd.bos.lang.Lang: the languages and the current one.
package kd.bos.lang;

/**
 * A user interface language; the current one is zh_CN unless the system property standin.lang
 * names another.
 */
public enum Lang {
    zh_CN, en_US, zh_TW;

    /**
     * The current user's language.
     */
    public static Lang get() {
        return valueOf(System.getProperty("standin.lang", "zh_CN"));
    }
}
