// Stand-in for the host's kd.bos.inte.service.InteServiceImpl: the system's language settings.
package kd.bos.inte.service;

import java.util.List;

import kd.bos.inte.api.EnabledLang;

/**
 * The stand-in's languages are all enabled.
 */
public class InteServiceImpl {
    public List<EnabledLang> getEnabledLang() {
        return List.of(new EnabledLang("zh_CN", "中文(简体)"), new EnabledLang("en_US", "English"),
                new EnabledLang("zh_TW", "中文(繁體)"));
    }
}
