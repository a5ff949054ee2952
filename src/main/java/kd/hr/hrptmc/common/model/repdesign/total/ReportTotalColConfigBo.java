/*
 * Extends the shared total settings, which hold the dimension field and the index algorithm list,
 * with column-only settings. These are a placement string, whether the total and subtotal columns
 * show, and their localized names. The two show flags are boxed Booleans, so each has a third,
 * unset state of null.
 */
package kd.hr.hrptmc.common.model.repdesign.total;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Total column settings: where the total columns are placed, whether the total and subtotal columns are shown,
 * and their names.
 */
public class ReportTotalColConfigBo extends ReportTotalConfigBo {

    /**
     * Placement is kept as a free string, and no set of allowed values is enforced here.
     */
    private String showLocation;

    /**
     * Null until set. Boolean.TRUE.equals(getShowTotalCol()) reads an unset value as false,
     * whereas unboxing it throws NullPointerException.
     */
    private Boolean showTotalCol;

    private LocaleString totalColName;

    private Boolean showSubTotalCol;

    private LocaleString subTotalColName;

    /**
     * Creates empty total column settings.
     */
    public ReportTotalColConfigBo() {
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public Boolean getShowTotalCol() {
        return showTotalCol;
    }

    public void setShowTotalCol(Boolean showTotalCol) {
        this.showTotalCol = showTotalCol;
    }

    public LocaleString getTotalColName() {
        return totalColName;
    }

    public void setTotalColName(LocaleString totalColName) {
        this.totalColName = totalColName;
    }

    public Boolean getShowSubTotalCol() {
        return showSubTotalCol;
    }

    public void setShowSubTotalCol(Boolean showSubTotalCol) {
        this.showSubTotalCol = showSubTotalCol;
    }

    public LocaleString getSubTotalColName() {
        return subTotalColName;
    }

    public void setSubTotalColName(LocaleString subTotalColName) {
        this.subTotalColName = subTotalColName;
    }
}
