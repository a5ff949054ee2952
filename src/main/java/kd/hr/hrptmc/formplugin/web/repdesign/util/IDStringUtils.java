package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Id checks of the report pages: the rule engine's id utilities under the name the report files
 * use, and ids given as comma-separated text.
 */
public class IDStringUtils extends kd.bos.ext.hr.ruleengine.utils.IDStringUtils {

    /**
     * The ids of a comma-separated text, blanks left out: "101,,102" gives [101, 102].
     */
    public static List<Long> getLongIds(String ids) {
        List<Long> result = new ArrayList<>(10);
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    result.add(Long.parseLong(id.trim()));
                }
            }
        }
        return result;
    }
}
