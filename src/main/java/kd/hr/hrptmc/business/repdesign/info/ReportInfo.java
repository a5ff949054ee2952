/*
 * Carries a computed report back to its caller: head and body rows, a total row, counts and paging
 * state. Each field is set from outside and returned as stored. Only _setHead builds anything, by
 * wrapping bare head rows in a new ReportHeadInfo.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;
import java.util.Map;

/**
 * A computed report as the client shows it: head, body, total row, size, paging state and, on a
 * chart sheet, the chart's data.
 */
public class ReportInfo {

    private List<ReportBodyRowInfo> body;
    private List<ReportBodyRowInfo> totalRow;
    private ReportHeadInfo head;
    /**
     * size and total are held independently of body; the setters do not check either one against
     * the rows held.
     */
    private int size;
    private long total;
    private boolean hasNextPage;
    /**
     * These paging maps are keyed by an integer and have the same types as the pair on
     * ReportQueryParamInfo, so a result's maps can be handed to the next query as they are.
     */
    private Map<Integer, Map<String, Object>> afterKeyMap;
    private Map<Integer, Object[]> objSortValueMap;
    private ReportChartInfo chart;

    /**
     * A chart sheet's data; none for a table.
     */
    public ReportChartInfo getChart() {
        return chart;
    }

    public void setChart(ReportChartInfo chart) {
        this.chart = chart;
    }

    public List<ReportBodyRowInfo> getBody() {
        return body;
    }

    public void setBody(List<ReportBodyRowInfo> body) {
        this.body = body;
    }

    public List<ReportBodyRowInfo> getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(List<ReportBodyRowInfo> totalRow) {
        this.totalRow = totalRow;
    }

    public ReportHeadInfo getHead() {
        return head;
    }

    public void setHead(ReportHeadInfo head) {
        this.head = head;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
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

    /**
     * Sets the head's rows, with no head style.
     */
    public void _setHead(List<ReportHeadRowInfo> rows) {
        // Replaces any existing head and drops its style, so getHs on the new head returns null.
        this.head = new ReportHeadInfo(rows, null);
    }
}
