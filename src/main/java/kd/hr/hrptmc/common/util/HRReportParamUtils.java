package kd.hr.hrptmc.common.util;

/**
 * The report platform's own settings, read from system properties.
 */
public final class HRReportParamUtils {

    private HRReportParamUtils() {
    }

    /**
     * Whether reports may extract their data on a schedule (setting hr.report.extract.enable, on
     * unless set to false).
     */
    public static boolean enableHRReportExtract() {
        // Only "true", in any case, keeps it on. Any other given value, such as "yes" or "1",
        // turns extraction off.
        return Boolean.parseBoolean(System.getProperty("hr.report.extract.enable", "true"));
    }

    /**
     * The most values a dimension may have to be pivoted: the parameter's default, 50.
     */
    public static int getPivotDimCountThresh() {
        return 50;
    }
}
