/*
 * Snapshot of a report's setup at one version. ReportHisVersionService builds it by parsing the
 * config JSON of a saved version through SerializationUtils.fromJsonString. The JSON keys
 * therefore have to match these property names. Any property the JSON lacks stays null.
 */
package kd.hr.hrptmc.business.repdesign.hisversion;

import java.util.List;

import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * A report's fields as they were at a past version: its date split dimensions, calculated fields
 * and preset indexes.
 */
public class ReportHisVersionConfigBo {

    /**
     * Null when the stored JSON has no such entry.
     */
    private ReportManageConfigInfo reportManageConfigInfo;
    /**
     * Id of the analysis object, boxed so that a missing value is null.
     */
    private Long anObjId;
    private String reportName;
    /**
     * The spelling dateSpilt is part of the property name. Changing it would break reading of
     * configs that were already saved.
     */
    private List<DimensionFieldInfo> dateSpiltFields;
    /**
     * Calculated fields as they were at the version; null when not saved.
     */
    private List<CalculateFieldBo> calculateFieldBos;
    /**
     * Preset indexes kept as IndexFieldInfo, the same type as an analysis object's index list.
     */
    private List<IndexFieldInfo> presetIndexes;

    public List<DimensionFieldInfo> getDateSpiltFields() {
        return dateSpiltFields;
    }

    public void setDateSpiltFields(List<DimensionFieldInfo> dateSpiltFields) {
        this.dateSpiltFields = dateSpiltFields;
    }

    public List<CalculateFieldBo> getCalculateFieldBos() {
        return calculateFieldBos;
    }

    public void setCalculateFieldBos(List<CalculateFieldBo> calculateFieldBos) {
        this.calculateFieldBos = calculateFieldBos;
    }

    public List<IndexFieldInfo> getPresetIndexes() {
        return presetIndexes;
    }

    public void setPresetIndexes(List<IndexFieldInfo> presetIndexes) {
        this.presetIndexes = presetIndexes;
    }

    /**
     * The report's configuration as it was at the version.
     */
    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }
}
