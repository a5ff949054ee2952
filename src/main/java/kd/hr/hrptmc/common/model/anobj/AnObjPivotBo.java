/*
 * One pivot entry of an analysis object is held as five plain values with getters and setters. All
 * of them are strings except the owning object's id, so the dimension, its value, the index and
 * the display name carry no type, and nothing here checks that they belong together.
 */
package kd.hr.hrptmc.common.model.anobj;

/**
 * One dimension value and index field of an analysis object's pivot.
 */
public class AnObjPivotBo {

    /**
     * A boxed Long, so an entry not yet tied to an object reads null.
     */
    private Long anObjId;

    private String pivotDim;

    private String pivotDimVal;

    private String pivotIndex;

    /**
     * The display name is stored apart from pivotDim, and nothing here derives one from the other.
     */
    private String pivotDimName;

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public String getPivotDim() {
        return pivotDim;
    }

    public void setPivotDim(String pivotDim) {
        this.pivotDim = pivotDim;
    }

    public String getPivotDimVal() {
        return pivotDimVal;
    }

    public void setPivotDimVal(String pivotDimVal) {
        this.pivotDimVal = pivotDimVal;
    }

    public String getPivotIndex() {
        return pivotIndex;
    }

    public void setPivotIndex(String pivotIndex) {
        this.pivotIndex = pivotIndex;
    }

    public String getPivotDimName() {
        return pivotDimName;
    }

    public void setPivotDimName(String pivotDimName) {
        this.pivotDimName = pivotDimName;
    }
}
