package kd.hr.hrptmc.common.util;

import java.util.regex.Pattern;

import kd.bos.isv.ISVService;

/**
 * Checks shared by the report platform's forms.
 */
public final class ReportCommonUtils {

    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[a-zA-Z0-9_]+$");

    /** The platform maker's developer id, as the report page compares it. */
    private static final String MAKER_ISV_ID = "kingdee";

    private ReportCommonUtils() {
    }

    /**
     * Whether a number holds only letters, digits and underscores, and at least one of them.
     */
    public static boolean validateNumber(String number) {
        // The anchors and '+' make "" fail, as does null. "emp_01" passes and "emp-01" does not.
        return number != null && NUMBER_PATTERN.matcher(number).matches();
    }

    /**
     * Whether this environment's developer (the host's ISV service) is the platform maker's own,
     * whose numbers take the kdhr_ prefix.
     */
    public static boolean validateNumberByISVIsKD() {
        // An exact, case-sensitive comparison. A null id from the ISV service gives false.
        return MAKER_ISV_ID.equals(ISVService.getISVInfo().getId());
    }
}
