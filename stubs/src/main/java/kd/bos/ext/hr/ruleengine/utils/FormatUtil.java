// Stand-in for the host's kd.bos.ext.hr.ruleengine.utils.FormatUtil.
package kd.bos.ext.hr.ruleengine.utils;

/**
 * Formats the ids the rule engine's controls use.
 */
public final class FormatUtil {
    private FormatUtil() {
    }

    /**
     * The parts joined by dots, as in "openParamF7.3.bos_user".
     */
    public static String getActionId(String[] parts) {
        return String.join(".", parts);
    }
}
