/*
 * Extends the shared total settings with row-only settings: whether the total and subtotal rows
 * show, and their localized names. Unlike the column settings, the show-flag getters use the is
 * prefix while still returning boxed Booleans that can be null.
 */
package kd.hr.hrptmc.common.model.repdesign.total;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Total row settings: whether the total and subtotal rows are shown, and their names.
 */
public class ReportTotalRowConfigBo extends ReportTotalConfigBo {

    private Boolean showTotalRow;

    private LocaleString totalRowName;

    private Boolean showSubTotalRow;

    private LocaleString subTotalRowName;

    /**
     * Creates empty total row settings.
     */
    public ReportTotalRowConfigBo() {
    }

    /**
     * Returns Boolean, not boolean, so it reads null until set. The JavaBeans rules allow the is
     * prefix only for primitive boolean, so tools that follow them may not treat this as the
     * showTotalRow getter.
     */
    public Boolean isShowTotalRow() {
        return showTotalRow;
    }

    public void setShowTotalRow(Boolean showTotalRow) {
        this.showTotalRow = showTotalRow;
    }

    public LocaleString getTotalRowName() {
        return totalRowName;
    }

    public void setTotalRowName(LocaleString totalRowName) {
        this.totalRowName = totalRowName;
    }

    public Boolean isShowSubTotalRow() {
        return showSubTotalRow;
    }

    public void setShowSubTotalRow(Boolean showSubTotalRow) {
        this.showSubTotalRow = showSubTotalRow;
    }

    public LocaleString getSubTotalRowName() {
        return subTotalRowName;
    }

    public void setSubTotalRowName(LocaleString subTotalRowName) {
        this.subTotalRowName = subTotalRowName;
    }
}
