/*
 * Report field for a calculated index. It keeps only a formula and its dependencies, with no
 * function name, unlike AggregateIndexField.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

/**
 * A calculated index evaluated over the aggregated row.
 */
public class NonAggregateIndexField extends ReportField {

    private String calcFormulaInfo;
    /**
     * Stored as given and null until set; the Set type removes duplicate names.
     */
    private Set<String> dependentFieldSet;

    public String getCalcFormulaInfo() {
        return calcFormulaInfo;
    }

    public void setCalcFormulaInfo(String calcFormulaInfo) {
        this.calcFormulaInfo = calcFormulaInfo;
    }

    public Set<String> getDependentFieldSet() {
        return dependentFieldSet;
    }

    public void setDependentFieldSet(Set<String> dependentFieldSet) {
        this.dependentFieldSet = dependentFieldSet;
    }
}
