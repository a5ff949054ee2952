// Stand-in for the HR base layer's kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo.
package kd.hr.hbp.common.model.virtulentity;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * What a query of a virtual entity asks for: fields, filters and the page.
 */
public class VirtualEntityQueryParamInfo {

    private VirtualEntityInfo virtualEntityInfo;

    private SummaryQueryParamInfo summaryQueryParamInfo;

    private List<VirtualFieldInfo> selectedFieldInfoList;

    private int start;

    private int limit;

    private List<QFilter> reportFilterList;

    public VirtualEntityInfo getVirtualEntityInfo() {
        return virtualEntityInfo;
    }

    public void setVirtualEntityInfo(VirtualEntityInfo virtualEntityInfo) {
        this.virtualEntityInfo = virtualEntityInfo;
    }

    public SummaryQueryParamInfo getSummaryQueryParamInfo() {
        return summaryQueryParamInfo;
    }

    public void setSummaryQueryParamInfo(SummaryQueryParamInfo summaryQueryParamInfo) {
        this.summaryQueryParamInfo = summaryQueryParamInfo;
    }

    public List<VirtualFieldInfo> getSelectedFieldInfoList() {
        return selectedFieldInfoList;
    }

    public void setSelectedFieldInfoList(List<VirtualFieldInfo> selectedFieldInfoList) {
        this.selectedFieldInfoList = selectedFieldInfoList;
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

    public List<QFilter> getReportFilterList() {
        return reportFilterList;
    }

    public void setReportFilterList(List<QFilter> reportFilterList) {
        this.reportFilterList = reportFilterList;
    }
}
