package kd.hr.hrptmc.common.model.repdesign.total;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Total settings shared by total rows and total columns: the dimension field and the index algorithms.
 */
public class ReportTotalConfigBo {

    private String dimField;

    /**
     * Starts as an empty list, so a new config never returns null. The setter stores the caller's
     * list itself, so later changes to that list show here, and it may also store null.
     */
    private List<Map<String, String>> indexAlgorithmList = new ArrayList<>(4);

    /**
     * Creates empty total settings.
     */
    public ReportTotalConfigBo() {
    }

    public String getDimField() {
        return dimField;
    }

    public void setDimField(String dimField) {
        this.dimField = dimField;
    }

    public List<Map<String, String>> getIndexAlgorithmList() {
        return indexAlgorithmList;
    }

    public void setIndexAlgorithmList(List<Map<String, String>> indexAlgorithmList) {
        this.indexAlgorithmList = indexAlgorithmList;
    }
}
