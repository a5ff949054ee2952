package kd.hr.hrptmc.common.util;

/**
 * The HR report platform's parameters.
 */
public class HRReportParamUtils {
    /**
     * The most values a dimension may have to be pivoted: the parameter's default, 50.
     */
    public static int getPivotDimCountThresh() {
        return 50;
    }
}
