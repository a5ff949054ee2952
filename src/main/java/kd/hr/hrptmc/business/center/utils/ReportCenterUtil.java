package kd.hr.hrptmc.business.center.utils;

import java.util.Map;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * Reports opened from the report center (subscriptions and shares).
 */
public class ReportCenterUtil {
    public static boolean openFromMySubscribeOrShare(Map<String, Object> customParams) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: report center opening");
    }

    public static void setEsQueryParam(ReportCalculateInfo calculateInfo, String openFrom, String mySubscribeId, String shareId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: report center snapshot parameters");
    }
}
