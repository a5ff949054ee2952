/*
 * One past version of an analysis object is gathered into a single bean: the object's type, name
 * and number as strings, plus four lists holding its query fields, calculated fields, pivot index
 * fields and group fields. Each setter stores the list reference it is given and each getter
 * returns that same reference, so callers share the list and any change to it. Every list stays
 * null until it is set.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.util.List;

import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * An analysis object as it was at a past version: its type, name, number and fields.
 */
public class AnObjHisVersionConfigBo {

    /**
     * These are plain strings, so the name here is a single text, unlike the LocaleString names on
     * the field beans.
     */
    private String objectType;
    private String anObjName;
    private String anObjNumber;
    private List<QueryFieldBo> queryFieldBos;
    private List<CalculateFieldBo> calculateFieldBos;
    private List<PivotIndexFieldBo> pivotIndexes;
    private List<AnObjGroupField> groupFields;

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getAnObjName() {
        return anObjName;
    }

    public void setAnObjName(String anObjName) {
        this.anObjName = anObjName;
    }

    public String getAnObjNumber() {
        return anObjNumber;
    }

    public void setAnObjNumber(String anObjNumber) {
        this.anObjNumber = anObjNumber;
    }

    /**
     * Can return null when no query fields were set, so callers that loop over it need a null
     * check; the same holds for the other three lists.
     */
    public List<QueryFieldBo> getQueryFieldBos() {
        return queryFieldBos;
    }

    public void setQueryFieldBos(List<QueryFieldBo> queryFieldBos) {
        this.queryFieldBos = queryFieldBos;
    }

    public List<CalculateFieldBo> getCalculateFieldBos() {
        return calculateFieldBos;
    }

    public void setCalculateFieldBos(List<CalculateFieldBo> calculateFieldBos) {
        this.calculateFieldBos = calculateFieldBos;
    }

    public List<PivotIndexFieldBo> getPivotIndexes() {
        return pivotIndexes;
    }

    public void setPivotIndexes(List<PivotIndexFieldBo> pivotIndexes) {
        this.pivotIndexes = pivotIndexes;
    }

    public List<AnObjGroupField> getGroupFields() {
        return groupFields;
    }

    public void setGroupFields(List<AnObjGroupField> groupFields) {
        this.groupFields = groupFields;
    }
}
