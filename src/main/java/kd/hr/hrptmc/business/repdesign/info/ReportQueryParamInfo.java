/*
 * Collects the inputs of one report query in a single mutable object: the configuration being
 * queried, filter conditions, paging, and flags for where the request comes from and how it is
 * served. It holds no logic, and each getter returns what was last set, so callers can fill it in
 * stages. The three filter lists and the style map start empty, and the display scheme id starts
 * at zero, so these can be read or appended to without a null check. The other references start
 * null.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * The parameters of one report query: the configuration, filters, paging and where it comes from.
 */
public class ReportQueryParamInfo {

    public ReportQueryParamInfo() {
    }

    /**
     * The parameters of a query of that configuration.
     */
    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo) {
        // Only the configuration is set; every other field keeps its default, so start and limit
        // are 0 and each boolean flag is false.
        this.reportManageConfigInfo = reportManageConfigInfo;
    }


    private ReportManageConfigInfo reportManageConfigInfo;
    private AdminOrgSummaryInfo adminOrgSummaryInfo;
    private boolean algoX;
    private boolean algoXDetailOptimize;
    private String chartType;
    /**
     * These are primitive ints that default to 0, so an unset value reads as 0 and cannot be told
     * apart from an explicit 0.
     */
    private int esLimit;
    private boolean fromCache;
    private int start;
    private int limit;
    private String mySubscribeId;
    private String shareId;
    private String reportCenterOpenFrom;
    /**
     * Kept as three separate lists, matching the three on RptFilterInfo, so each set can be
     * carried over as a whole.
     */
    private List<QFilter> whereQFilter = new ArrayList<>();
    private List<QFilter> onQFilter = new ArrayList<>();
    private List<QFilter> preIdxQFilter = new ArrayList<>();
    private String pageId;
    private boolean queryCache;
    private boolean routeByBigData;
    /**
     * Maps a string key to a list of styles paired with rules; it starts empty rather than null.
     */
    private Map<String, List<ReportStyleMapInfo>> styleMap = new HashMap<>();
    /**
     * Boxed, but starts at 0L, so the getter returns 0 rather than null until a setter call
     * changes it.
     */
    private Long userDispScmId = 0L;
    private boolean dataStore;
    private boolean transferField;
    /**
     * Unlike the filter lists, these paging maps start null; they have the same types as the pair
     * on ReportInfo.
     */
    private Map<Integer, Map<String, Object>> afterKeyMap;
    private Map<Integer, Object[]> objSortValueMap;

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public boolean getAlgoX() {
        return algoX;
    }

    public void setAlgoX(boolean algoX) {
        this.algoX = algoX;
    }

    public boolean getAlgoXDetailOptimize() {
        return algoXDetailOptimize;
    }

    public void setAlgoXDetailOptimize(boolean algoXDetailOptimize) {
        this.algoXDetailOptimize = algoXDetailOptimize;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public int getEsLimit() {
        return esLimit;
    }

    public void setEsLimit(int esLimit) {
        this.esLimit = esLimit;
    }

    public boolean getFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getMySubscribeId() {
        return mySubscribeId;
    }

    public void setMySubscribeId(String mySubscribeId) {
        this.mySubscribeId = mySubscribeId;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getReportCenterOpenFrom() {
        return reportCenterOpenFrom;
    }

    public void setReportCenterOpenFrom(String reportCenterOpenFrom) {
        this.reportCenterOpenFrom = reportCenterOpenFrom;
    }

    public List<QFilter> getWhereQFilter() {
        return whereQFilter;
    }

    public void setWhereQFilter(List<QFilter> whereQFilter) {
        // Replaces the held list, dropping the empty default; after a null argument,
        // getWhereQFilter returns null.
        this.whereQFilter = whereQFilter;
    }

    public List<QFilter> getOnQFilter() {
        return onQFilter;
    }

    public void setOnQFilter(List<QFilter> onQFilter) {
        this.onQFilter = onQFilter;
    }

    public List<QFilter> getPreIdxQFilter() {
        return preIdxQFilter;
    }

    public void setPreIdxQFilter(List<QFilter> preIdxQFilter) {
        this.preIdxQFilter = preIdxQFilter;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public boolean getQueryCache() {
        return queryCache;
    }

    public void setQueryCache(boolean queryCache) {
        this.queryCache = queryCache;
    }

    public boolean getRouteByBigData() {
        return routeByBigData;
    }

    public void setRouteByBigData(boolean routeByBigData) {
        this.routeByBigData = routeByBigData;
    }

    public Map<String, List<ReportStyleMapInfo>> getStyleMap() {
        return styleMap;
    }

    public void setStyleMap(Map<String, List<ReportStyleMapInfo>> styleMap) {
        this.styleMap = styleMap;
    }

    public Long getUserDispScmId() {
        return userDispScmId;
    }

    public void setUserDispScmId(Long userDispScmId) {
        this.userDispScmId = userDispScmId;
    }

    public boolean isDataStore() {
        return dataStore;
    }

    public void setDataStore(boolean dataStore) {
        this.dataStore = dataStore;
    }

    public boolean isTransferField() {
        return transferField;
    }

    public void setTransferField(boolean transferField) {
        this.transferField = transferField;
    }

    public Map<Integer, Map<String, Object>> getAfterKeyMap() {
        return afterKeyMap;
    }

    public void setAfterKeyMap(Map<Integer, Map<String, Object>> afterKeyMap) {
        this.afterKeyMap = afterKeyMap;
    }

    public Map<Integer, Object[]> getObjSortValueMap() {
        return objSortValueMap;
    }

    public void setObjSortValueMap(Map<Integer, Object[]> objSortValueMap) {
        this.objSortValueMap = objSortValueMap;
    }
}
