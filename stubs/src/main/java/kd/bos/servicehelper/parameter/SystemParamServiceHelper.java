// Stand-in for the host's kd.bos.servicehelper.parameter.SystemParamServiceHelper.
package kd.bos.servicehelper.parameter;

/**
 * System parameters: whether users see stack traces (the system property standin.stacktrace).
 */
public final class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    public static boolean isShowStackTrace() {
        return Boolean.getBoolean("standin.stacktrace");
    }
}
