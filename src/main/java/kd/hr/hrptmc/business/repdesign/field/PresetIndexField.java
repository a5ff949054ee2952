/*
 * Report field for a preset index. It carries the index's info as a string and its dimension map
 * as a DimMapBo. Subclasses for analysis-object and business-service indexes reuse both fields.
 */
package kd.hr.hrptmc.business.repdesign.field;

import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * A preset index in a report calculation, with its dimension map.
 */
public class PresetIndexField extends ReportField {

    private String presetIndexInfo;
    private DimMapBo dimMap;

    public String getPresetIndexInfo() {
        return presetIndexInfo;
    }

    public void setPresetIndexInfo(String presetIndexInfo) {
        this.presetIndexInfo = presetIndexInfo;
    }

    public DimMapBo getDimMap() {
        return dimMap;
    }

    public void setDimMap(DimMapBo dimMap) {
        this.dimMap = dimMap;
    }
}
