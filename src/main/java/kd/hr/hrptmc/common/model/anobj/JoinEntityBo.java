package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;

/**
 * An entity an analysis object joins, as saved for it.
 */
public class JoinEntityBo extends JoinEntityCommonBo {

    /**
     * The saved row's id and its analysis object; the entity itself is described by the inherited
     * fields.
     */
    private Long id;

    private Long anObjId;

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
}
