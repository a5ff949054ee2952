/*
 * Report field for a calculated index. It holds the formula text, the name of the function applied
 * to the result and the set of fields the formula depends on. All three start null.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

/**
 * A calculated index evaluated on each row and then aggregated by its function.
 */
public class AggregateIndexField extends ReportField {

    private String calcFunction;
    private String calcFormulaInfo;
    /**
     * Stored as given, with no copy, and null until set; a Set keeps each dependency only once.
     */
    private Set<String> dependentFieldSet;

    public String getCalcFunction() {
        return calcFunction;
    }

    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }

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
