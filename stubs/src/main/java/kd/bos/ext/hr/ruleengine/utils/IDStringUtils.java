// Stand-in for the host extension's kd.bos.ext.hr.ruleengine.utils.IDStringUtils.
package kd.bos.ext.hr.ruleengine.utils;

/**
 * Checks on ids given as text.
 */
public class IDStringUtils {
    protected IDStringUtils() {
    }

    /**
     * Whether the text names an id: not blank and not 0.
     */
    public static boolean idNotEmpty(String id) {
        return id != null && !id.trim().isEmpty() && !"0".equals(id.trim());
    }

    /**
     * Whether the id is set: not null and not 0.
     */
    public static boolean idNotEmpty(Long id) {
        return id != null && id != 0L;
    }
}
