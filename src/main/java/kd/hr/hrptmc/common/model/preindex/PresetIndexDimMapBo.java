package kd.hr.hrptmc.common.model.preindex;

/**
 * A preset index of a report with its dimension map.
 */
public class PresetIndexDimMapBo {

    /**
     * The preset index.
     */
    private PresetIndexBo presetIndexBo;

    /**
     * Its dimension map.
     */
    private DimMapBo dimMapBo;

    /**
     * Both parts start null and are set separately, so a pair may hold an index without its map,
     * or the reverse.
     */
    public PresetIndexBo getPresetIndexBo() {
        return presetIndexBo;
    }

    public void setPresetIndexBo(PresetIndexBo presetIndexBo) {
        this.presetIndexBo = presetIndexBo;
    }

    public DimMapBo getDimMapBo() {
        return dimMapBo;
    }

    public void setDimMapBo(DimMapBo dimMapBo) {
        this.dimMapBo = dimMapBo;
    }
}
