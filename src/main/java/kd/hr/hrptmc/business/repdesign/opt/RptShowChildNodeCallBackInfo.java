package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import java.util.Map;

/**
 * The child rows of an expanded tree node.
 */
public class RptShowChildNodeCallBackInfo {
    private final String method = "showChildNode";
    private List<Map<String, Object>> childNodes;

    /**
     * Each map is one child row. The list is held as passed, so an empty list goes out empty.
     */
    public RptShowChildNodeCallBackInfo(List<Map<String, Object>> childNodes) {
        this.childNodes = childNodes;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public List<Map<String, Object>> getChildNodes() {
        return childNodes;
    }
}
