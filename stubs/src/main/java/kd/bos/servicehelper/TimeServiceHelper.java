// Stand-in for the host's kd.bos.servicehelper.TimeServiceHelper.
package kd.bos.servicehelper;

import java.util.Date;

/**
 * The server's time.
 */
public final class TimeServiceHelper {
    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }
}
