// Stand-in for the host's kd.bos.dataentity.utils.StringUtils.
package kd.bos.dataentity.utils;

/**
 * Text checks.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean equalsIgnoreCase(String left, String right) {
        return left == null ? right == null : left.equalsIgnoreCase(right);
    }

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    /**
     * Whether the text is null or only white space.
     */

    /**
     * Whether the value is null or, as text, blank.
     */
    public static boolean isBlank(Object value) {
        return value == null || isBlank(value.toString());
    }
}
