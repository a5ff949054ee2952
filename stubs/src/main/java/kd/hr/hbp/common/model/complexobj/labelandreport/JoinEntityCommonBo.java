// Stand-in for the host's kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

public class JoinEntityCommonBo {

    private String entityAlias;
    private String entityNumber;
    private EntityRelationCommonBo entityRelation;

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public EntityRelationCommonBo getEntityRelation() {
        return entityRelation;
    }

    public void setEntityRelation(EntityRelationCommonBo entityRelation) {
        this.entityRelation = entityRelation;
    }
}
