// Stand-in for the host's kd.bos.servicehelper.inte.InteServiceHelper: languages enabled.
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.lang.Lang;

/**
 * The languages the system has enabled.
 */
public final class InteServiceHelper {
    private InteServiceHelper() {
    }

    /**
     * Each enabled language's number and whether it is the current one.
     */
    public static List<Map<String, Object>> getEnabledLang() {
        List<Map<String, Object>> langs = new ArrayList<>();
        for (Lang lang : Lang.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("number", lang.name());
            item.put("current", lang == Lang.get());
            langs.add(item);
        }
        return langs;
    }
}
