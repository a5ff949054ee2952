/*
 * One side bar entry is described by its id, its owning object, its position and its type. Every
 * numeric field is boxed, so each one reads null until set. The group field's index and id are
 * plain values, and nothing here fills them according to the type, so entries of other types may
 * leave them null.
 */
package kd.hr.hrptmc.common.model.anobj;

/**
 * An item of the analysis object designer's side bar: the field table, a group field or the pivot.
 */
public class AnObjSideBar {

    private Long id;

    private Long anObjId;

    /**
     * An Integer rather than an int, so code that sorts entries by position needs a null check for
     * entries that have none.
     */
    private Integer index;

    /**
     * type is a free String, and nothing here limits it to particular values.
     */
    private String type;

    /**
     * The group field's position and its id are set separately, and nothing here keeps them in
     * step.
     */
    private Integer groupFieldIndex;

    private Long groupFieldId;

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

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getGroupFieldIndex() {
        return groupFieldIndex;
    }

    public void setGroupFieldIndex(Integer groupFieldIndex) {
        this.groupFieldIndex = groupFieldIndex;
    }

    public Long getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(Long groupFieldId) {
        this.groupFieldId = groupFieldId;
    }
}
