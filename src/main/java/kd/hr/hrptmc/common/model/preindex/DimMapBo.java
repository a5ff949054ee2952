package kd.hr.hrptmc.common.model.preindex;

/**
 * A preset index's dimension map in a report.
 */
public class DimMapBo {

    private Long preIndexId;
    private String preIndexName;
    private String preIndexNumber;
    private Long reportId;
    private String reportPageId;

    public Long getPreIndexId() {
        return preIndexId;
    }

    public void setPreIndexId(Long preIndexId) {
        this.preIndexId = preIndexId;
    }

    public String getPreIndexName() {
        return preIndexName;
    }

    public void setPreIndexName(String preIndexName) {
        this.preIndexName = preIndexName;
    }

    public String getPreIndexNumber() {
        return preIndexNumber;
    }

    public void setPreIndexNumber(String preIndexNumber) {
        this.preIndexNumber = preIndexNumber;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getReportPageId() {
        return reportPageId;
    }

    public void setReportPageId(String reportPageId) {
        this.reportPageId = reportPageId;
    }
}
