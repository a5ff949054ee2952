// Stand-in for the host's kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.util.List;

public class EntityRelationCommonBo {

    private String entityAlias;
    private String joinEntityAlias;
    private String joinType;
    private List<JoinConditionBo> conditions;

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getJoinEntityAlias() {
        return joinEntityAlias;
    }

    public void setJoinEntityAlias(String joinEntityAlias) {
        this.joinEntityAlias = joinEntityAlias;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public List<JoinConditionBo> getConditions() {
        return conditions;
    }

    public void setConditions(List<JoinConditionBo> conditions) {
        this.conditions = conditions;
    }
}
