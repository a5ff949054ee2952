// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

/**
 * One condition of a join: a field of the left entity equals a field of the joined one.
 */
public class JoinConditionBo {

    private String leftField;

    private String compareType;

    private String rightField;

    public String getLeftField() {
        return leftField;
    }

    public void setLeftField(String leftField) {
        this.leftField = leftField;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getRightField() {
        return rightField;
    }

    public void setRightField(String rightField) {
        this.rightField = rightField;
    }
}
