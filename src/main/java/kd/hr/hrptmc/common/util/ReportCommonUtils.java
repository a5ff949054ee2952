package kd.hr.hrptmc.common.util;

import java.util.regex.Pattern;

/**
 * Checks shared by the report platform's forms.
 */
public final class ReportCommonUtils {

    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[a-zA-Z0-9_]+$");

    private ReportCommonUtils() {
    }

    /**
     * Whether a number holds only letters, digits and underscores, and at least one of them.
     */
    public static boolean validateNumber(String number) {
        return number != null && NUMBER_PATTERN.matcher(number).matches();
    }

    /**
     * Whether this environment's developer (ISV, the setting "isv") is the platform maker's own,
     * "kd", whose numbers take the kdhr_ prefix.
     */
    public static boolean validateNumberByISVIsKD() {
        return "kd".equals(System.getProperty("isv"));
    }
}
