package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * The row fields and indexes after a dimension is turned into a count index.
 */
public class DimCountCallBackInfo {
    private final String method = "dimCount";
    private List<RowFieldInfo> rows;
    private List<IndexFieldInfo> indexList;

    /**
     * Both lists are kept as passed, not copied, so later changes by the caller show through the
     * getters.
     */
    public DimCountCallBackInfo(List<RowFieldInfo> rows, List<IndexFieldInfo> indexList) {
        this.rows = rows;
        this.indexList = indexList;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public List<IndexFieldInfo> getIndexList() {
        return indexList;
    }
}
