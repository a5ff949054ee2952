// Stand-in for the host's kd.bos.orm.util.StringUtils.
package kd.bos.orm.util;

/**
 * Text checks.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
