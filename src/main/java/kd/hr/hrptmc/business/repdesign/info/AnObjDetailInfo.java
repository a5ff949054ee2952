/*
 * Collects what a report needs to know about its analysis object: the object itself, its type, a
 * virtual-entity flag, its dimensions and indexes, query fields, group fields, and calculated
 * fields from both the object and the report. All lists start null. addDimension and addIndex
 * create a list on first use, and _getAllCalFields merges the two calculated-field lists into a
 * new one.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * The analysis object a report is built on: its dimensions, indexes, query and calculated fields.
 */
public class AnObjDetailInfo {

    private AnObjInfo anObj;
    private String anObjType;
    /**
     * The getter uses the get prefix, as the other boolean getters in these classes do.
     */
    private boolean virtualEntity;
    private List<DimensionFieldInfo> dimensionList;
    private List<IndexFieldInfo> indexList;
    private List<QueryFieldBo> queryFields;
    /**
     * Calculated fields defined on the analysis object; these come first in _getAllCalFields.
     */
    private List<CalculateFieldBo> anObjCalFields;
    /**
     * Calculated fields defined on the report itself; these come after the object's fields in
     * _getAllCalFields.
     */
    private List<CalculateFieldBo> reportCalFields;
    private List<AnObjGroupField> anObjGroupFields;

    public AnObjInfo getAnObj() {
        return anObj;
    }

    public void setAnObj(AnObjInfo anObj) {
        this.anObj = anObj;
    }

    public String getAnObjType() {
        return anObjType;
    }

    public void setAnObjType(String anObjType) {
        this.anObjType = anObjType;
    }

    public boolean getVirtualEntity() {
        return virtualEntity;
    }

    public void setVirtualEntity(boolean virtualEntity) {
        this.virtualEntity = virtualEntity;
    }

    public List<DimensionFieldInfo> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<DimensionFieldInfo> dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<IndexFieldInfo> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<IndexFieldInfo> indexList) {
        this.indexList = indexList;
    }

    public List<QueryFieldBo> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryFieldBo> queryFields) {
        this.queryFields = queryFields;
    }

    public List<CalculateFieldBo> getAnObjCalFields() {
        return anObjCalFields;
    }

    public void setAnObjCalFields(List<CalculateFieldBo> anObjCalFields) {
        this.anObjCalFields = anObjCalFields;
    }

    public List<CalculateFieldBo> getReportCalFields() {
        return reportCalFields;
    }

    public void setReportCalFields(List<CalculateFieldBo> reportCalFields) {
        this.reportCalFields = reportCalFields;
    }

    public List<AnObjGroupField> getAnObjGroupFields() {
        return anObjGroupFields;
    }

    public void setAnObjGroupFields(List<AnObjGroupField> anObjGroupFields) {
        this.anObjGroupFields = anObjGroupFields;
    }

    /**
     * The analysis object's and the report's calculated fields.
     */
    public List<CalculateFieldBo> _getAllCalFields() {
        // Builds a new list on each call, so adding to the result never changes either source
        // list. Example: 2 object fields and 3 report fields give 5 entries, the object's first.
        // Duplicates are kept. If both lists are null, the result is empty.
        List<CalculateFieldBo> all = new java.util.ArrayList<>();
        // Either source may be null, since neither list is created by default; a null list adds
        // nothing.
        if (anObjCalFields != null) {
            all.addAll(anObjCalFields);
        }
        if (reportCalFields != null) {
            all.addAll(reportCalFields);
        }
        return all;
    }

    public void addDimension(DimensionFieldInfo dimension) {
        // Creates the list lazily, so a dimension can be added even when none was set; after that,
        // additions go into the same list.
        if (dimensionList == null) {
            dimensionList = new java.util.ArrayList<>();
        }
        dimensionList.add(dimension);
    }

    public void addIndex(IndexFieldInfo index) {
        // Same lazy creation as for dimensions. A list given through setIndexList is added to
        // directly.
        if (indexList == null) {
            indexList = new java.util.ArrayList<>();
        }
        indexList.add(index);
    }
}
