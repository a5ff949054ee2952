/*
 * Holds the column total settings as plain mutable fields with no defaults or checks, so every
 * field is null until set and each setter stores what it is given.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * The column totals a summary report shows: where, the names, the subtotal fields and the
 * functions of the indexes.
 */
public class ColumnSummaryInfo {

    private String showLocation;
    /**
     * These are boxed, so an unset flag reads as null rather than false, and unboxing it in a
     * condition throws NullPointerException.
     */
    private Boolean showSubTotalCol;
    private Boolean showTotalCol;
    private LocaleString subTotalColName;
    private LocaleString totalColName;
    /**
     * Null until set; the getter returns the stored list itself, so changes made through it reach
     * this object.
     */
    private List<String> subTotalLatitudes;
    /**
     * Maps each index, as a string, to its function's name as a string; the setter keeps the given
     * map, not a copy, so the caller's later changes show here.
     */
    private Map<String, String> subTotalIndexCalcFunctionMap;

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public Boolean getShowSubTotalCol() {
        return showSubTotalCol;
    }

    public void setShowSubTotalCol(Boolean showSubTotalCol) {
        this.showSubTotalCol = showSubTotalCol;
    }

    public Boolean getShowTotalCol() {
        return showTotalCol;
    }

    public void setShowTotalCol(Boolean showTotalCol) {
        this.showTotalCol = showTotalCol;
    }

    public LocaleString getSubTotalColName() {
        return subTotalColName;
    }

    public void setSubTotalColName(LocaleString subTotalColName) {
        this.subTotalColName = subTotalColName;
    }

    public LocaleString getTotalColName() {
        return totalColName;
    }

    public void setTotalColName(LocaleString totalColName) {
        this.totalColName = totalColName;
    }

    public List<String> getSubTotalLatitudes() {
        return subTotalLatitudes;
    }

    public void setSubTotalLatitudes(List<String> subTotalLatitudes) {
        this.subTotalLatitudes = subTotalLatitudes;
    }

    public Map<String, String> getSubTotalIndexCalcFunctionMap() {
        return subTotalIndexCalcFunctionMap;
    }

    public void setSubTotalIndexCalcFunctionMap(Map<String, String> subTotalIndexCalcFunctionMap) {
        this.subTotalIndexCalcFunctionMap = subTotalIndexCalcFunctionMap;
    }
}
