package kd.hr.hrptmc.common.util;

import java.util.regex.Pattern;

/**
 * Rules shared by the report platform's forms.
 */
public final class ReportCommonUtils {

    private static final Pattern NUMBER = Pattern.compile("[A-Za-z0-9_]+");

    private ReportCommonUtils() {
    }

    /**
     * Whether a number holds only letters, digits and underscores (and at least one).
     */
    public static boolean validateNumber(String number) {
        return number != null && NUMBER.matcher(number).matches();
    }

    /**
     * Whether this environment's developer (ISV, the setting "isv") is the platform's maker,
     * "kingdee", whose numbers take the kdhr_ prefix.
     */
    public static boolean validateNumberByISVIsKD() {
        return "kingdee".equals(System.getProperty("isv"));
    }
}
