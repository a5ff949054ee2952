package kd.hr.hrptmc.business.center.utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.common.model.center.EsQueryInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * Reports opened from the report center (subscriptions and shares).
 */
public class ReportCenterUtil {
    private static final Log LOGGER = LogFactory.getLog(ReportCenterUtil.class);
    private static final String ENTITY_MY_SUBSCRIBE = "hrptmc_mysubscribe";
    private static final String ENTITY_REPORT_SHARE = "hrptmc_reportshare";
    /** The page parameter naming the published report's value index. */
    public static final String PARAM_REPORT_ES_INDEX_ID = "reportEsIndexId";
    /** The page parameter holding each base-data field's permission filter, as JSON. */
    public static final String PARAM_BASE_DATA_PERM_QFTILER = "baseDataPermQFilter";

    /**
     * Whether the page was opened from a subscription or a share of the report center: it names
     * where it was opened from and the subscription or share.
     */
    public static boolean openFromMySubscribeOrShare(Map<String, Object> customParams) {
        // openFrom must be text, and one of the two ids must be present as well.
        return customParams != null && HRStringUtils.isNotEmpty((String) customParams.get("openFrom"))
                && (customParams.get("mySubscribeId") != null || customParams.get("shareId") != null);
    }

    /**
     * Same rule as openFromMySubscribeOrShare.
     */
    public static boolean isShareOrMySubscribeOpenReportPage(Map<String, Object> customParams) {
        return openFromMySubscribeOrShare(customParams);
    }

    /**
     * The value index (and version) a page opened from the report center reads: for a subscription
     * or a share, its record's index, version time and filter ranges; else the page's
     * "reportEsIndexId" and "versionTime". A page that names no index reads the live data.
     */
    public static void setEsQueryParam(ReportCalculateInfo calculateInfo, String openFrom, String mySubscribeId, String shareId) {
        EsQueryInfo esQueryInfo;
        // A subscription or share id takes precedence over the page's own index and version
        // parameters.
        if (HRStringUtils.isNotEmpty(mySubscribeId) || HRStringUtils.isNotEmpty(shareId)) {
            DynamicObject record = getSubscribeOrShare(mySubscribeId, shareId);
            // The record must belong to this report. A null report id never matches, so it also
            // throws.
            if (record == null || !Long.valueOf(record.getLong("report.id")).equals(calculateInfo.getReportId())) {
                throw new ReportQueryBizException(ResManager.loadKDString("报表的订阅或共享不存在。",
                        "ReportCenterUtil_0", "hrmp-hrptmc-formplugin"));
            }
            esQueryInfo = new EsQueryInfo(record.getString("esindexid"), record.getDate("versiontime"), record.getString("filterrange"));
        } else {
            // Without a page id there are no parameters, and the calculation reads the live data.
            IFormView view = calculateInfo.getPageId() == null ? null : SessionManager.getCurrent().getView(calculateInfo.getPageId());
            Map<String, Object> customParams = view == null ? null : view.getFormShowParameter().getCustomParams();
            String indexId = customParams == null ? null : (String) customParams.get(PARAM_REPORT_ES_INDEX_ID);
            esQueryInfo = new EsQueryInfo(indexId, getVersionTime(customParams), null);
        }
        LOGGER.info("ReportCenterUtil.setEsQueryParam openFrom: {}, index: {}", openFrom, esQueryInfo.getIndexId());
        // An empty index leaves the query info unset, which keeps the calculation on the live
        // data.
        if (HRStringUtils.isNotEmpty(esQueryInfo.getIndexId())) {
            calculateInfo.setEsQueryInfo(esQueryInfo);
        }
    }

    /**
     * The record of the subscription (or else the share) of that id, or null.
     */
    public static DynamicObject getSubscribeOrShare(String mySubscribeId, String shareId) {
        // The subscription id wins when both are given. The chosen id must be numeric. With both
        // empty, Long.valueOf(null) throws NumberFormatException.
        boolean subscribed = HRStringUtils.isNotEmpty(mySubscribeId);
        return new HRBaseServiceHelper(subscribed ? ENTITY_MY_SUBSCRIBE : ENTITY_REPORT_SHARE)
                .queryOne("id,report,esindexid,versiontime,filterrange",
                        new QFilter[]{new QFilter("id", "=", Long.valueOf(subscribed ? mySubscribeId : shareId))});
    }

    /**
     * The permission filter of each base-data field, from the JSON the report center passes
     * (field alias to a serialized filter).
     */
    public static Map<String, QFilter> getBaseDataF7PermQFilters(String json) {
        Map<String, QFilter> filters = new HashMap<>(16);
        if (HRStringUtils.isNotEmpty(json)) {
            // Each value must be a serialized filter string, or the cast throws.
            JSON.parseObject(json).forEach((alias, filter) -> filters.put(alias, QFilter.fromSerializedString((String) filter)));
        }
        return filters;
    }

    /**
     * Whether the page was opened from the report center: it names where it was opened from.
     */
    public static boolean openFromReportCenter(Map<String, Object> customParams) {
        return customParams != null && HRStringUtils.isNotEmpty((String) customParams.get("openFrom"));
    }

    /**
     * Whether the page shows a share of the report: it names the share.
     */
    public static boolean isShareOpenReportPage(Map<String, Object> customParams) {
        // customParams is non-null here, because openFromReportCenter returned true.
        return openFromReportCenter(customParams) && customParams.get("shareId") != null;
    }

    /**
     * The time of the report's version the page shows ("versionTime": a date, milliseconds or
     * text), or null for the current one.
     */
    public static Date getVersionTime(Map<String, Object> customParams) {
        Object versionTime = customParams == null ? null : customParams.get("versionTime");
        // A Number is taken as epoch milliseconds, so 0 is 1970-01-01T00:00Z. Empty text means the
        // current version. Unparsable text throws IllegalArgumentException.
        if (versionTime instanceof Date) {
            return (Date) versionTime;
        } else if (versionTime instanceof Number) {
            return new Date(((Number) versionTime).longValue());
        } else if (versionTime instanceof String && HRStringUtils.isNotEmpty((String) versionTime)) {
            try {
                return HRDateTimeUtils.parseDate((String) versionTime);
            } catch (ParseException e) {
                throw new IllegalArgumentException("versionTime: " + versionTime, e);
            }
        }
        return null;
    }

    /**
     * The report center's permission filter on the report's data (serialized in
     * "permissionQFilter"), or null when it passes none.
     */
    public static QFilter getReportCenterPermissionQFilter(Map<String, Object> customParams) {
        String filter = customParams == null ? null : (String) customParams.get("permissionQFilter");
        // An empty string counts as no filter.
        return HRStringUtils.isEmpty(filter) ? null : QFilter.fromSerializedString(filter);
    }

    /**
     * Gives the query where the page was opened from and the subscription or share it shows.
     */
    public static void setReportCenterParamForQuery(ReportQueryParamInfo reportQueryParamInfo, Map<String, Object> customParams) {
        if (!openFromReportCenter(customParams)) {
            return;
        }
        reportQueryParamInfo.setReportCenterOpenFrom((String) customParams.get("openFrom"));
        Object mySubscribeId = customParams.get("mySubscribeId");
        Object shareId = customParams.get("shareId");
        // The ids are passed on as text, whatever type the page supplied.
        reportQueryParamInfo.setMySubscribeId(mySubscribeId == null ? null : String.valueOf(mySubscribeId));
        reportQueryParamInfo.setShareId(shareId == null ? null : String.valueOf(shareId));
    }

    /**
     * Gives each base-data filter of a past version its values as a choice list: those of its
     * range, else all of its base data.
     */
    public static void transferBaseDataFilterToEnumFilter(List<FilterBo> filterBoList) {
        if (filterBoList == null) {
            return;
        }
        for (FilterBo filterBo : filterBoList) {
            if (HRStringUtils.isEmpty(filterBo.getBaseDataNum())) {
                continue;
            }
            // A filter without a range gets every record of its base data as choices.
            QFilter[] filters = HRStringUtils.isEmpty(filterBo.getBdFilterRange()) ? new QFilter[0]
                    : new QFilter[]{new QFilter("id", "in", Arrays.stream(filterBo.getBdFilterRange().split(","))
                        .map(String::trim).filter(id -> !id.isEmpty()).map(Long::valueOf).collect(Collectors.toList()))};
            List<ComboItem> items = new ArrayList<>(16);
            for (DynamicObject dy : new HRBaseServiceHelper(filterBo.getBaseDataNum()).query("id,name", filters)) {
                // Each item's index is its position in the list, and its value is the record's
                // primary key as text.
                items.add(new ComboItem(items.size(), new LocaleString(dy.getString("name")), String.valueOf(dy.getPkValue())));
            }
            filterBo.setItems(items);
        }
    }

    /**
     * The filters of a subscribed or shared report: each filter the share lists
     * (shareFilterRangeBoList, JSON) takes the share's ranges and default values; with
     * onlyQueryResult only the filters the share lists stay. Other pages keep the report's filters.
     */
    public static List<FilterBo> handleMySubscribeAndShareFilter(String openFrom, Boolean onlyQueryResult,
            String shareFilterRangeStr, Date versionTime, List<FilterBo> filterBoList) {
        // The same list comes back unchanged, not a copy.
        if (HRStringUtils.isEmpty(openFrom) || HRStringUtils.isEmpty(shareFilterRangeStr) || filterBoList == null) {
            return filterBoList;
        }
        Map<String, FilterBo> shared = new HashMap<>(16);
        // A later range with the same alias replaces an earlier one.
        JSON.parseArray(shareFilterRangeStr, FilterBo.class).forEach(range -> shared.put(range.getFieldAlias(), range));
        List<FilterBo> result = new ArrayList<>(filterBoList.size());
        for (FilterBo filterBo : filterBoList) {
            FilterBo range = shared.get(filterBo.getFieldAlias());
            if (range != null) {
                // A listed filter takes all four of the share's values, nulls included. The
                // FilterBo objects are changed in place, so the caller's list sees the change as
                // well.
                filterBo.setBdFilterRange(range.getBdFilterRange());
                filterBo.setBdDefaultValue(range.getBdDefaultValue());
                filterBo.setTextFilterRange(range.getTextFilterRange());
                filterBo.setTextDefaultValue(range.getTextDefaultValue());
            }
            // A null onlyQueryResult counts as false, so every filter is kept.
            if (range != null || !Boolean.TRUE.equals(onlyQueryResult)) {
                result.add(filterBo);
            }
        }
        return result;
    }
}
