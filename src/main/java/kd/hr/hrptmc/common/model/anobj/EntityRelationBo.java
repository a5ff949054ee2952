package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo;

/**
 * How a joined entity of an analysis object joins the entity on its left, as saved for it.
 */
public class EntityRelationBo extends EntityRelationCommonBo {

    /**
     * The saved row's id, which is separate from the keys the inherited join fields carry.
     */
    private Long id;

    private Long anObjId;

    /**
     * Both are Long ids: the entity on the left of the join, and the entity joined to it.
     */
    private Long entityId;

    private Long joinEntityId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getJoinEntityId() {
        return joinEntityId;
    }

    public void setJoinEntityId(Long joinEntityId) {
        this.joinEntityId = joinEntityId;
    }
}
