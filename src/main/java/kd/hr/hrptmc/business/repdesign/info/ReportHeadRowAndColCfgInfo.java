/*
 * Pairs a report's row groups with its column fields. The no-argument constructor leaves both
 * lists empty and ready for adding. The two-argument constructor replaces them with the lists
 * given, which may be null.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

/**
 * A report's row and column fields.
 */
public class ReportHeadRowAndColCfgInfo {

    public ReportHeadRowAndColCfgInfo() {
    }

    public ReportHeadRowAndColCfgInfo(List<RowFieldInfo> rows, List<FieldInfo> columns) {
        this.rows = rows;
        this.columns = columns;
    }


    /**
     * Both start empty rather than null, so callers of the no-argument constructor can add to them
     * at once.
     */
    private List<RowFieldInfo> rows = new ArrayList<>(10);
    private List<FieldInfo> columns = new ArrayList<>(10);

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RowFieldInfo> rows) {
        this.rows = rows;
    }

    public List<FieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<FieldInfo> columns) {
        this.columns = columns;
    }
}
