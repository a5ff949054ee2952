// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An entity an analysis object joins: the main one or a sub entity under a parent (by long number).
 */
public class JoinEntityCommonBo {

    private String entityNumber;

    private LocaleString entityName;

    private String entityAlias;

    private String type;

    private String longNumber;

    private String parentLongNumber;

    private Boolean virtualEntity = Boolean.FALSE;

    private EntityRelationCommonBo entityRelation;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public LocaleString getEntityName() {
        return entityName;
    }

    public void setEntityName(LocaleString entityName) {
        this.entityName = entityName;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getParentLongNumber() {
        return parentLongNumber;
    }

    public void setParentLongNumber(String parentLongNumber) {
        this.parentLongNumber = parentLongNumber;
    }

    public Boolean getVirtualEntity() {
        return virtualEntity;
    }

    public void setVirtualEntity(Boolean virtualEntity) {
        this.virtualEntity = virtualEntity;
    }

    public EntityRelationCommonBo getEntityRelation() {
        return entityRelation;
    }

    public void setEntityRelation(EntityRelationCommonBo entityRelation) {
        this.entityRelation = entityRelation;
    }
}
