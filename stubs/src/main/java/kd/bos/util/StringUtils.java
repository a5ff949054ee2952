// Stand-in for the host's kd.bos.util.StringUtils.
package kd.bos.util;

/**
 * Text checks.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
