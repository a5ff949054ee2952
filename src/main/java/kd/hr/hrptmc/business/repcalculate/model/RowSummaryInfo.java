package kd.hr.hrptmc.business.repcalculate.model;

import java.util.Map;

/**
 * The functions the total row aggregates each index with, by unique key.
 */
public class RowSummaryInfo {

    /**
     * Null until set. An index with no entry has no function given here.
     */
    private Map<String, String> indexFunctionMap;

    public Map<String, String> getIndexFunctionMap() {
        return indexFunctionMap;
    }

    public void setIndexFunctionMap(Map<String, String> indexFunctionMap) {
        this.indexFunctionMap = indexFunctionMap;
    }
}
