/*
 * Holds one merge range within a single column of an exported sheet: the column index plus the
 * first and last row indexes of the block of cells to merge, and a flag marking the
 * sequence-number column. The row bounds and the column can be changed after construction, but the
 * sequence flag cannot.
 */
package kd.hr.hrptmc.formplugin.web.export;

/**
 * 列单元格合并索引
 */
public class ColumnCellMergeIndex {
    /**
     * 合并开始垮度
     */
    private int startMergeRowIndex;
    /**
     * 合并结束跨度
     */
    private int endMergeRowIndex;
    /**
     * 需要合并的列下标
     */
    private int mergeColumnIndex;
    /**
     * 是序号列
     */
    private final boolean isSeqColumn;


    public ColumnCellMergeIndex(int startMergeRowIndex, int endMergeRowIndex, int mergeColumnIndex,
        boolean isSeqColumn) {
        this.startMergeRowIndex = startMergeRowIndex;
        this.endMergeRowIndex = endMergeRowIndex;
        this.mergeColumnIndex = mergeColumnIndex;
        this.isSeqColumn = isSeqColumn;
    }

    public int getStartMergeRowIndex() {
        return startMergeRowIndex;
    }

    public void setStartMergeRowIndex(int startMergeRowIndex) {
        this.startMergeRowIndex = startMergeRowIndex;
    }

    public int getEndMergeRowIndex() {
        return endMergeRowIndex;
    }

    public void setEndMergeRowIndex(int endMergeRowIndex) {
        this.endMergeRowIndex = endMergeRowIndex;
    }

    public int getMergeColumnIndex() {
        return mergeColumnIndex;
    }

    public void setMergeColumnIndex(int mergeColumnIndex) {
        this.mergeColumnIndex = mergeColumnIndex;
    }

    public boolean isSeqColumn() {
        return isSeqColumn;
    }

    /**
     * True when the start and end rows are equal, e.g. start 5 and end 5, so the range covers one
     * cell and there is nothing to merge.
     */
    public boolean isMergeOneCell(){
        return startMergeRowIndex == endMergeRowIndex;
    }
}
