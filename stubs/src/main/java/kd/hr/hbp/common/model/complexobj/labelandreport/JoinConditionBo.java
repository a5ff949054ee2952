// Stand-in for the host's kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

public class JoinConditionBo {

    private String field;
    private String joinField;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getJoinField() {
        return joinField;
    }

    public void setJoinField(String joinField) {
        this.joinField = joinField;
    }
}
