/*
 * Bundles one report calculation's settings, filters and paging state in mutable fields set
 * through setters; it does no calculation itself. Object fields stay null and flags false until
 * set, except the column field list, which starts empty, and the timing helper, which is made with
 * the info and kept for its whole life. Setters store what they are given, so callers and this
 * info share the same lists and maps; only the preset index filters can be stored as copies.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import kd.hr.hrptmc.common.model.center.EsQueryInfo;

/**
 * What the calculation engine computes: the row and column fields, the filters, the report type
 * ("1" detail, else summary), the transposition, the totals asked for and the paging state.
 */
public class ReportCalculateInfo {

    private Long reportId;
    private String pageId;
    private Long anObjRelId;
    private String reportType;
    /**
     * Unset flags read false, as primitive booleans default, and the same holds for every flag
     * below.
     */
    private boolean algoX;
    private boolean algoXDetailOptimize;
    private boolean transferField;
    private boolean routeByBigData;
    private boolean anObjPivot;
    private AnalyseObjectPivotService anObjPivotService;
    private String chartType;
    private List<ReportField> rowFieldList;
    /**
     * Starts as an empty list, unlike the row field list, so reading it before any set gives no
     * columns rather than null; RowFieldParser treats a null row list as having no orderings.
     */
    private List<ReportField> columnFieldList = new java.util.ArrayList<>();
    private List<TransposeConfigInfo> transposeConfigInfoList;
    private AdminOrgSummaryInfo adminOrgSummaryInfo;
    /**
     * Both summary settings stay null until set.
     */
    private RowSummaryInfo rowSummaryInfo;
    private ColumnSummaryInfo columnSummaryInfo;
    /**
     * The origin, join and query filter lists are stored as given and stay null until set.
     */
    private List<QFilter> originFilters;
    private List<QFilter> joinQFilterList;
    private List<QFilter> presetIndexQFilters;
    /**
     * Both maps are keyed by an Integer and stay null until a caller sets them.
     */
    private Map<Integer, Map<String, Object>> afterKeyMap;
    private Map<Integer, Object[]> objSortValueMap;
    /**
     * Zero until set.
     */
    private int esLimit;
    private List<QFilter> qFilterList;
    private EsQueryInfo esQueryInfo;
    private String dataExtractTable;
    /**
     * Created with this info, so its clock starts at construction until nestedStart resets it;
     * there is no setter, so every step of one calculation logs into the same map.
     */
    private final CostTimeHelper costTimeHelper = new CostTimeHelper();

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public Long getAnObjRelId() {
        return anObjRelId;
    }

    public void setAnObjRelId(Long anObjRelId) {
        this.anObjRelId = anObjRelId;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public boolean isAlgoX() {
        return algoX;
    }

    public void setAlgoX(boolean algoX) {
        this.algoX = algoX;
    }

    public boolean isAlgoXDetailOptimize() {
        return algoXDetailOptimize;
    }

    public void setAlgoXDetailOptimize(boolean algoXDetailOptimize) {
        this.algoXDetailOptimize = algoXDetailOptimize;
    }

    public boolean isTransferField() {
        return transferField;
    }

    public void setTransferField(boolean transferField) {
        this.transferField = transferField;
    }

    public boolean isRouteByBigData() {
        return routeByBigData;
    }

    public void setRouteByBigData(boolean routeByBigData) {
        this.routeByBigData = routeByBigData;
    }

    public boolean isAnObjPivot() {
        return anObjPivot;
    }

    public void setAnObjPivot(boolean anObjPivot) {
        this.anObjPivot = anObjPivot;
    }

    public AnalyseObjectPivotService getAnObjPivotService() {
        return anObjPivotService;
    }

    public void setAnObjPivotService(AnalyseObjectPivotService anObjPivotService) {
        this.anObjPivotService = anObjPivotService;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * Returns the stored list itself, which is null until set.
     */
    public List<ReportField> getRowFieldList() {
        return rowFieldList;
    }

    public void setRowFieldList(List<ReportField> rowFieldList) {
        this.rowFieldList = rowFieldList;
    }

    /**
     * Returns the live list, so adding fields through it changes this info's columns directly.
     */
    public List<ReportField> getColumnFieldList() {
        return columnFieldList;
    }

    /**
     * Passing null replaces the empty default, after which the getter returns null.
     */
    public void setColumnFieldList(List<ReportField> columnFieldList) {
        this.columnFieldList = columnFieldList;
    }

    public List<TransposeConfigInfo> getTransposeConfigInfoList() {
        return transposeConfigInfoList;
    }

    public void setTransposeConfigInfoList(List<TransposeConfigInfo> transposeConfigInfoList) {
        this.transposeConfigInfoList = transposeConfigInfoList;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public RowSummaryInfo getRowSummaryInfo() {
        return rowSummaryInfo;
    }

    public void setRowSummaryInfo(RowSummaryInfo rowSummaryInfo) {
        this.rowSummaryInfo = rowSummaryInfo;
    }

    public ColumnSummaryInfo getColumnSummaryInfo() {
        return columnSummaryInfo;
    }

    public void setColumnSummaryInfo(ColumnSummaryInfo columnSummaryInfo) {
        this.columnSummaryInfo = columnSummaryInfo;
    }

    public List<QFilter> getOriginFilters() {
        return originFilters;
    }

    public void setOriginFilters(List<QFilter> originFilters) {
        this.originFilters = originFilters;
    }

    public List<QFilter> getJoinQFilterList() {
        return joinQFilterList;
    }

    public void setJoinQFilterList(List<QFilter> joinQFilterList) {
        this.joinQFilterList = joinQFilterList;
    }

    public List<QFilter> getPresetIndexQFilters() {
        return presetIndexQFilters;
    }

    public void setPresetIndexQFilters(List<QFilter> presetIndexQFilters) {
        // Stores the given list as is, so later changes to it show here; the copying setter keeps
        // them apart.
        this.presetIndexQFilters = presetIndexQFilters;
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

    public int getEsLimit() {
        return esLimit;
    }

    /**
     * Any int is stored as given; no range is checked here.
     */
    public void setEsLimit(int esLimit) {
        this.esLimit = esLimit;
    }

    public List<QFilter> getqFilterList() {
        return qFilterList;
    }

    public void setqFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }

    /**
     * Sets the preset index filters to copies of the given ones, so later changes to the given
     * filters do not reach them.
     */
    public void setPresetIndexQFiltersByCopy(List<QFilter> qFilters) {
        // A null argument stores null; otherwise both the list and each filter in it are new, so
        // adding or removing filters in the given list later does not change these either.
        this.presetIndexQFilters = qFilters == null ? null
                : qFilters.stream().map(QFilter::copy).collect(java.util.stream.Collectors.toList());
    }

    /**
     * The value index a page opened from the report center reads, or null for the live data.
     */
    public EsQueryInfo getEsQueryInfo() {
        return esQueryInfo;
    }

    public void setEsQueryInfo(EsQueryInfo esQueryInfo) {
        this.esQueryInfo = esQueryInfo;
    }

    public CostTimeHelper getCostTimeHelper() {
        return costTimeHelper;
    }

    @Override
    public String toString() {
        // Prints only the id, the type and the two field lists, the lists through their own
        // toString; filters, flags and paging state are left out.
        return "ReportCalculateInfo{reportId=" + reportId + ", reportType=" + reportType + ", rowFieldList="
                + rowFieldList + ", columnFieldList=" + columnFieldList + "}";
    }

    /**
     * The table of the extracted data the report reads instead of the live data, or null.
     */
    public String getDataExtractTable() {
        return dataExtractTable;
    }

    public void setDataExtractTable(String dataExtractTable) {
        this.dataExtractTable = dataExtractTable;
    }
}
