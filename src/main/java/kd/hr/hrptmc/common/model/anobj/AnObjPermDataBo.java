/*
 * An analysis object's field is paired with a permission object's field, and both are kept exactly
 * as set. anObjField and permObj are whole DynamicObject records, while permField is only a
 * String, so the permission side names its field by text.
 */
package kd.hr.hrptmc.common.model.anobj;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A permission-data rule of an analysis object: its field checked against a permission object's field.
 */
public class AnObjPermDataBo {

    /**
     * A boxed Long, so the id reads null until it is set.
     */
    private Long id;

    private DynamicObject anObjField;

    private DynamicObject permObj;

    private String permField;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DynamicObject getAnObjField() {
        return anObjField;
    }

    public void setAnObjField(DynamicObject anObjField) {
        this.anObjField = anObjField;
    }

    public DynamicObject getPermObj() {
        return permObj;
    }

    public void setPermObj(DynamicObject permObj) {
        this.permObj = permObj;
    }

    public String getPermField() {
        return permField;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }
}
