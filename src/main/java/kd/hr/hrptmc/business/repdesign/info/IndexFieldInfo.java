/*
 * Extends the inherited analysis-object field with what an index column needs: its algorithm,
 * calculation source and method, the value type of its source, and, for a pivot index, the pivot
 * dimension's alias, name and value plus the index's own alias. Every member is a plain mutable
 * field.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * An index field of an analysis object as a report offers it, with its pivot when it is one.
 */
public class IndexFieldInfo extends AnObjFieldInfo {

    private String algorithm;
    private String calcFieldSrc;
    private String calMethod;
    private String sourceValueType;
    /**
     * pivotIndex starts false and the four pivot strings start null; the class does not require
     * them to be filled when pivotIndex is true, nor cleared when it is false.
     */
    private boolean pivotIndex;
    private String pivotDimAlias;
    private String pivotDimName;
    private String pivotDimVal;
    private String pivotIndexAlias;

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getCalcFieldSrc() {
        return calcFieldSrc;
    }

    public void setCalcFieldSrc(String calcFieldSrc) {
        this.calcFieldSrc = calcFieldSrc;
    }

    public String getCalMethod() {
        return calMethod;
    }

    public void setCalMethod(String calMethod) {
        this.calMethod = calMethod;
    }

    public String getSourceValueType() {
        return sourceValueType;
    }

    public void setSourceValueType(String sourceValueType) {
        this.sourceValueType = sourceValueType;
    }

    /**
     * The get prefix on this boolean getter still exposes the property as pivotIndex to bean-based
     * tooling.
     */
    public boolean getPivotIndex() {
        return pivotIndex;
    }

    public void setPivotIndex(boolean pivotIndex) {
        this.pivotIndex = pivotIndex;
    }

    public String getPivotDimAlias() {
        return pivotDimAlias;
    }

    public void setPivotDimAlias(String pivotDimAlias) {
        this.pivotDimAlias = pivotDimAlias;
    }

    public String getPivotDimName() {
        return pivotDimName;
    }

    public void setPivotDimName(String pivotDimName) {
        this.pivotDimName = pivotDimName;
    }

    public String getPivotDimVal() {
        return pivotDimVal;
    }

    public void setPivotDimVal(String pivotDimVal) {
        this.pivotDimVal = pivotDimVal;
    }

    public String getPivotIndexAlias() {
        return pivotIndexAlias;
    }

    public void setPivotIndexAlias(String pivotIndexAlias) {
        this.pivotIndexAlias = pivotIndexAlias;
    }
}
