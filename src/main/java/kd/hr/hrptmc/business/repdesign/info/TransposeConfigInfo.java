package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * A row-column transposition: the fields whose values become columns and the index fields shown
 * under each value.
 */
public class TransposeConfigInfo {

    /**
     * Both lists stay null until set. They are held as given, not copied, so changes made through
     * a getter alter this config.
     */
    private List<ReportField> transposeFieldList;
    private List<ReportField> transposeValueFieldList;

    public List<ReportField> getTransposeFieldList() {
        return transposeFieldList;
    }

    public void setTransposeFieldList(List<ReportField> transposeFieldList) {
        this.transposeFieldList = transposeFieldList;
    }

    public List<ReportField> getTransposeValueFieldList() {
        return transposeValueFieldList;
    }

    public void setTransposeValueFieldList(List<ReportField> transposeValueFieldList) {
        this.transposeValueFieldList = transposeValueFieldList;
    }
}
