package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * Fields merged under heads: the head rows and the rows merged under them.
 */
public class MergeInfo {

    /**
     * Both lists start null, not empty, and nothing here keeps their sizes in step; check before
     * iterating.
     */
    private List<RowFieldInfo> headers;
    private List<RowFieldInfo> refFields;

    public List<RowFieldInfo> getHeaders() {
        return headers;
    }

    public void setHeaders(List<RowFieldInfo> headers) {
        this.headers = headers;
    }

    public List<RowFieldInfo> getRefFields() {
        return refFields;
    }

    public void setRefFields(List<RowFieldInfo> refFields) {
        this.refFields = refFields;
    }
}
