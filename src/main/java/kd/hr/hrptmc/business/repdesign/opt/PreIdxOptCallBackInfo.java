package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import java.util.Map;

/**
 * For each preset index of the work sheet, whether its dimension map is complete ("1") or not ("0").
 */
public class PreIdxOptCallBackInfo {
    private final String method = "preIdxOpt";
    private List<Map<String, String>> preIdxConfigList;

    /**
     * The list is kept as passed. Each flag is the string "1" or "0", not a boolean.
     */
    public PreIdxOptCallBackInfo(List<Map<String, String>> preIdxConfigList) {
        this.preIdxConfigList = preIdxConfigList;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public List<Map<String, String>> getPreIdxConfigList() {
        return preIdxConfigList;
    }
}
