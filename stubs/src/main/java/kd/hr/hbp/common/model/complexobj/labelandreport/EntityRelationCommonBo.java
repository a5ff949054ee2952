// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.util.List;

/**
 * How a joined entity joins the entity on its left: join type and conditions.
 */
public class EntityRelationCommonBo {

    private String entityNumber;

    private String entityAlias;

    private String joinEntityNumber;

    private String joinEntityAlias;

    private String joinType;

    private List<JoinConditionBo> conditions;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getJoinEntityNumber() {
        return joinEntityNumber;
    }

    public void setJoinEntityNumber(String joinEntityNumber) {
        this.joinEntityNumber = joinEntityNumber;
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
