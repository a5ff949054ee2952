/*
 * The shared query field bean from QueryFieldCommonBo is extended with four strings that tie this
 * field to its pivot: the dimension's alias, name and value, and the index field's alias. The
 * setters only store these values as given and derive nothing from them.
 */
package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * An index field an analysis object's pivot makes: one per dimension value and index field.
 */
public class PivotIndexFieldBo extends QueryFieldCommonBo {

    /**
     * All four strings are null until set, and nothing here requires them to be filled together or
     * checks that the alias and name refer to the same dimension.
     */
    private String pivotDimAlias;
    private String pivotDimName;
    private String pivotDimVal;
    private String pivotIndexAlias;

    public String getPivotDimAlias() {
        return pivotDimAlias;
    }

    public void setPivotDimAlias(String pivotDimAlias) {
        this.pivotDimAlias = pivotDimAlias;
    }

    public String getPivotDimName() {
        return pivotDimName;
    }

    public void setPivotDimName(String pivotDimName) {
        this.pivotDimName = pivotDimName;
    }

    public String getPivotDimVal() {
        return pivotDimVal;
    }

    public void setPivotDimVal(String pivotDimVal) {
        this.pivotDimVal = pivotDimVal;
    }

    public String getPivotIndexAlias() {
        return pivotIndexAlias;
    }

    public void setPivotIndexAlias(String pivotIndexAlias) {
        this.pivotIndexAlias = pivotIndexAlias;
    }
}
