package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

/**
 * The indexes of the analysis object after an index operation.
 */
public class IdxOptCallBackInfo {
    private final String method = "idxOpt";
    private String operateType;
    private List<IndexFieldInfo> indexList;

    /**
     * operateType is stored unchecked, with nothing here tying it to the IdxOptInfo constants. The
     * list is kept as passed.
     */
    public IdxOptCallBackInfo(String operateType, List<IndexFieldInfo> indexList) {
        this.operateType = operateType;
        this.indexList = indexList;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public String getOperateType() {
        return operateType;
    }

    public List<IndexFieldInfo> getIndexList() {
        return indexList;
    }
}
