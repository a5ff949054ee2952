package kd.hr.hrptmc.business.center.utils;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * Reports opened from the report center (subscriptions and shares).
 */
public class ReportCenterUtil {
    /** The page parameter naming the published report's value index. */
    public static final String PARAM_REPORT_ES_INDEX_ID = "reportEsIndexId";
    /** The page parameter holding each base-data field's permission filter, as JSON. */
    public static final String PARAM_BASE_DATA_PERM_QFTILER = "baseDataPermQFilter";

    /**
     * Whether the page was opened from a subscription or a share of the report center: it names
     * where it was opened from and the subscription or share.
     */
    public static boolean openFromMySubscribeOrShare(Map<String, Object> customParams) {
        return customParams != null && HRStringUtils.isNotEmpty((String) customParams.get("openFrom"))
                && (customParams.get("mySubscribeId") != null || customParams.get("shareId") != null);
    }

    public static boolean isShareOrMySubscribeOpenReportPage(Map<String, Object> customParams) {
        return openFromMySubscribeOrShare(customParams);
    }

    public static void setEsQueryParam(ReportCalculateInfo calculateInfo, String openFrom, String mySubscribeId, String shareId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: report center snapshot parameters");
    }

    /**
     * The permission filter of each base-data field, from the JSON the report center passes
     * (field alias to a serialized filter).
     */
    public static Map<String, QFilter> getBaseDataF7PermQFilters(String json) {
        Map<String, QFilter> filters = new HashMap<>(16);
        if (HRStringUtils.isNotEmpty(json)) {
            JSON.parseObject(json).forEach((alias, filter) -> filters.put(alias, QFilter.fromSerializedString((String) filter)));
        }
        return filters;
    }
}
