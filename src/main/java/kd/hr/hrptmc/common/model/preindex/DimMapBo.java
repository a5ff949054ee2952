package kd.hr.hrptmc.common.model.preindex;

import java.util.ArrayList;
import java.util.List;

/**
 * The dimension map of one preset index in a report's work sheet: which report dimension feeds
 * which parameter of the index.
 */
public class DimMapBo {

    /**
     * The preset index's id.
     */
    private Long preIndexId;

    /**
     * The preset index's number, which tells the maps of a work sheet apart.
     */
    private String preIndexNumber;

    /**
     * The preset index's name.
     */
    private String preIndexName;

    /**
     * The report's id.
     */
    private Long reportId;

    /**
     * The page id of the report page whose work sheet holds the map.
     */
    private String reportPageId;

    /**
     * One entry a dimension.
     */
    private List<DimMapEntryBo> dimMapEntryBos = new ArrayList<>();

    /**
     * The id is a boxed Long and may be null until set, unlike the primitive id of PresetIndexBo.
     */
    public Long getPreIndexId() {
        return preIndexId;
    }

    public void setPreIndexId(Long preIndexId) {
        this.preIndexId = preIndexId;
    }

    public String getPreIndexNumber() {
        return preIndexNumber;
    }

    public void setPreIndexNumber(String preIndexNumber) {
        this.preIndexNumber = preIndexNumber;
    }

    public String getPreIndexName() {
        return preIndexName;
    }

    public void setPreIndexName(String preIndexName) {
        this.preIndexName = preIndexName;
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

    /**
     * Returns the live list, not a copy, so adding or removing entries through it changes this
     * map. The list starts empty and is never null unless a caller sets null.
     */
    public List<DimMapEntryBo> getDimMapEntryBos() {
        return dimMapEntryBos;
    }

    /**
     * Stores the given list itself, so the caller keeps sharing it. Passing null makes the getter
     * return null.
     */
    public void setDimMapEntryBos(List<DimMapEntryBo> dimMapEntryBos) {
        this.dimMapEntryBos = dimMapEntryBos;
    }
}
