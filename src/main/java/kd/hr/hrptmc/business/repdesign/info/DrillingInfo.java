package kd.hr.hrptmc.business.repdesign.info;

import java.util.Map;

/**
 * A drill-down: which fields are replaced by which, and the values drilled into.
 */
public class DrillingInfo {

    private Map<String, String> replaceMap;
    /**
     * Both maps are kept by reference and may be null until set.
     */
    private Map<String, String> filterMap;

    public Map<String, String> getReplaceMap() {
        return replaceMap;
    }

    public void setReplaceMap(Map<String, String> replaceMap) {
        this.replaceMap = replaceMap;
    }

    public Map<String, String> getFilterMap() {
        return filterMap;
    }

    public void setFilterMap(Map<String, String> filterMap) {
        this.filterMap = filterMap;
    }
}
