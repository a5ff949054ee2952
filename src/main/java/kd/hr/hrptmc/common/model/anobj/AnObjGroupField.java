package kd.hr.hrptmc.common.model.anobj;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A group field of an analysis object, based on one of its query fields.
 */
public class AnObjGroupField {

    private String id;

    private LocaleString name;

    private String number;

    private QueryFieldBo anObjField;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public QueryFieldBo getAnObjField() {
        return anObjField;
    }

    public void setAnObjField(QueryFieldBo anObjField) {
        this.anObjField = anObjField;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
