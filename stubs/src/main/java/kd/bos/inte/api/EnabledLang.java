// Stand-in for the host's kd.bos.inte.api.EnabledLang: a language the system has turned on.
package kd.bos.inte.api;

/**
 * An enabled language: its number (such as zh_CN) and name.
 */
public class EnabledLang {
    private final String number;
    private final String name;

    public EnabledLang(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
