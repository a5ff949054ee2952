package kd.hr.hrptmc.common.constant.calfield;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Constants of calculated fields.
 */
public interface CalculateFieldConstants {

    /**
     * The characters that end a token of an expression: operators, brackets, separators, quotes
     * and blanks; a field reference ($number$) holds none of them.
     */
    Set<Character> specialChar = Set.of('+', '-', '*', '/', '%', '(', ')', ',', '"', ' ', '<', '>', '=', '!', '&', '|',
            '?', ':');

    /**
     * A number written in an expression.
     */
    Pattern numberPattern = Pattern.compile("^\\d+(\\.\\d+)?$");
}
