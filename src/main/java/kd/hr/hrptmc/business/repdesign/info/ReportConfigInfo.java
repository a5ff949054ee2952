/*
 * Bundles the report-level settings the designer saves: type, advanced row and column sorts, the
 * algorithm column, transposition and header merge, subtotal, drilling, display scheme, paging,
 * the style objects hs, hls and bls, jump configs, frozen columns, chart labels and legend, plus
 * four on and off switches. Every method is a plain getter or setter, and the state lives entirely
 * in these fields. Some fields start with non-null defaults (subtotal, hls, bls, an empty legend,
 * page size 100, current page 1), while the rest start null or false.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;

/**
 * Report-wide settings: total row, paging, sequence column and cell merging.
 */
@JSONType(serialzeFeatures = SerializerFeature.NotWriteDefaultValue)
public class ReportConfigInfo {

    private String type;
    /**
     * Row and column advanced sorts live in separate lists, both null until set.
     */
    private List<AdvanceSortInfo> advanceSortRowList;
    private List<AdvanceSortInfo> advanceSortColList;
    private ReportTotalColConfigBo algorithmCol;
    private List<Map<String, String>> indexAlgorithmList;
    /**
     * Both settings use MergeInfo but are independent of each other, and either may be null on a
     * fresh instance.
     */
    private MergeInfo rowColTransposition;
    private MergeInfo headerMerge;
    /**
     * Created eagerly, so getSubtotal returns a usable object on a fresh instance; it becomes null
     * only if setSubtotal(null) is called.
     */
    private SubtotalInfo subtotal = new SubtotalInfo();
    private LocaleString totalName;
    private DrillingInfo drillingInfo;
    private DisplaySchemeInfo displaySchemeInfo;
    /**
     * The defaults of 100 and 1 are not zero, so the NotWriteDefaultValue feature, which skips an
     * int only when it is 0, still writes them; setting either to 0 would drop it from the JSON.
     */
    private int pageSize = 100;
    private int currentPage = 1;
    /**
     * hs starts null while hls and bls are created eagerly, so only getHs can return null on a
     * fresh instance.
     */
    private ReportStyleInfo hs;
    private ReportLastStyleInfo hls = new ReportLastStyleInfo();
    private ReportLastStyleInfo bls = new ReportLastStyleInfo();
    private List<ReportJumpConfigBo> reportJumpConfigList;
    /**
     * Starts null, which is distinct from a FreezeInfo holding 0; callers must null-check before
     * asking it whether columns are frozen.
     */
    private FreezeInfo freezeCol;
    private boolean showDataLabel;
    /**
     * Unlike ReportChartInfo's String fields of the same names, these chart labels are
     * LocaleString values.
     */
    private LocaleString categoryName;
    private LocaleString categoryUnit;
    private LocaleString valueName;
    private LocaleString valueUnit;
    /**
     * Starts as an empty list with initial capacity 4, so getLegend is non-null on a fresh
     * instance; the capacity only sizes the backing array and does not cap the number of legend
     * fields.
     */
    private List<FieldInfo> legend = new ArrayList<>(4);

    /**
     * The four switches start false, and while false they are omitted from serialized JSON under
     * NotWriteDefaultValue.
     */
    private boolean total;

    private boolean page;

    private boolean showSeq;

    private boolean mergeCell;

    /**
     * Creates settings with every option switched off.
     */
    public ReportConfigInfo() {
    }

    /**
     * Creates settings of a report type (a table or a kind of chart) with every option off.
     */
    public ReportConfigInfo(String type) {
        // Field initializers run before this body, so pageSize, currentPage and the eager default
        // objects are already set when type is assigned.
        this.type = type;
    }

    /**
     * Boolean getters use the get prefix, which JavaBeans tooling accepts for booleans, so the
     * properties read as total, page, showSeq, mergeCell and showDataLabel.
     */
    public boolean getTotal() {
        return total;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    public boolean getPage() {
        return page;
    }

    public void setPage(boolean page) {
        this.page = page;
    }

    public boolean getShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public boolean getMergeCell() {
        return mergeCell;
    }

    public void setMergeCell(boolean mergeCell) {
        this.mergeCell = mergeCell;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<AdvanceSortInfo> getAdvanceSortRowList() {
        return advanceSortRowList;
    }

    public void setAdvanceSortRowList(List<AdvanceSortInfo> advanceSortRowList) {
        this.advanceSortRowList = advanceSortRowList;
    }

    public List<AdvanceSortInfo> getAdvanceSortColList() {
        return advanceSortColList;
    }

    public void setAdvanceSortColList(List<AdvanceSortInfo> advanceSortColList) {
        this.advanceSortColList = advanceSortColList;
    }

    public ReportTotalColConfigBo getAlgorithmCol() {
        return algorithmCol;
    }

    public void setAlgorithmCol(ReportTotalColConfigBo algorithmCol) {
        this.algorithmCol = algorithmCol;
    }

    public List<Map<String, String>> getIndexAlgorithmList() {
        return indexAlgorithmList;
    }

    public void setIndexAlgorithmList(List<Map<String, String>> indexAlgorithmList) {
        this.indexAlgorithmList = indexAlgorithmList;
    }

    public MergeInfo getRowColTransposition() {
        return rowColTransposition;
    }

    public void setRowColTransposition(MergeInfo rowColTransposition) {
        this.rowColTransposition = rowColTransposition;
    }

    public MergeInfo getHeaderMerge() {
        return headerMerge;
    }

    public void setHeaderMerge(MergeInfo headerMerge) {
        this.headerMerge = headerMerge;
    }

    public SubtotalInfo getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(SubtotalInfo subtotal) {
        this.subtotal = subtotal;
    }

    public LocaleString getTotalName() {
        return totalName;
    }

    public void setTotalName(LocaleString totalName) {
        this.totalName = totalName;
    }

    public DrillingInfo getDrillingInfo() {
        return drillingInfo;
    }

    public void setDrillingInfo(DrillingInfo drillingInfo) {
        this.drillingInfo = drillingInfo;
    }

    public DisplaySchemeInfo getDisplaySchemeInfo() {
        return displaySchemeInfo;
    }

    public void setDisplaySchemeInfo(DisplaySchemeInfo displaySchemeInfo) {
        this.displaySchemeInfo = displaySchemeInfo;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * No range check: any int, including 0 or a negative, is stored as given.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public ReportStyleInfo getHs() {
        return hs;
    }

    public void setHs(ReportStyleInfo hs) {
        this.hs = hs;
    }

    public ReportLastStyleInfo getHls() {
        return hls;
    }

    public void setHls(ReportLastStyleInfo hls) {
        this.hls = hls;
    }

    public ReportLastStyleInfo getBls() {
        return bls;
    }

    public void setBls(ReportLastStyleInfo bls) {
        this.bls = bls;
    }

    public List<ReportJumpConfigBo> getReportJumpConfigList() {
        return reportJumpConfigList;
    }

    public void setReportJumpConfigList(List<ReportJumpConfigBo> reportJumpConfigList) {
        this.reportJumpConfigList = reportJumpConfigList;
    }

    public FreezeInfo getFreezeCol() {
        return freezeCol;
    }

    public void setFreezeCol(FreezeInfo freezeCol) {
        this.freezeCol = freezeCol;
    }

    public boolean getShowDataLabel() {
        return showDataLabel;
    }

    public void setShowDataLabel(boolean showDataLabel) {
        this.showDataLabel = showDataLabel;
    }

    public LocaleString getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(LocaleString categoryName) {
        this.categoryName = categoryName;
    }

    public LocaleString getCategoryUnit() {
        return categoryUnit;
    }

    public void setCategoryUnit(LocaleString categoryUnit) {
        this.categoryUnit = categoryUnit;
    }

    public LocaleString getValueName() {
        return valueName;
    }

    public void setValueName(LocaleString valueName) {
        this.valueName = valueName;
    }

    public LocaleString getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(LocaleString valueUnit) {
        this.valueUnit = valueUnit;
    }

    public List<FieldInfo> getLegend() {
        return legend;
    }

    /**
     * Replaces the eager empty list; passing null makes getLegend return null afterwards.
     */
    public void setLegend(List<FieldInfo> legend) {
        this.legend = legend;
    }
}
