// Stand-in for the HR base layer's kd.hr.hbp.common.model.virtulentity.SummaryQueryParamInfo.
package kd.hr.hbp.common.model.virtulentity;

/**
 * How a virtual entity's summary is queried: by batch, the batch size, and whether it is counted.
 */
public class SummaryQueryParamInfo {

    private boolean queryByBatch;

    private int batchSize;

    private boolean count;

    public SummaryQueryParamInfo(boolean queryByBatch, int batchSize, boolean count) {
        this.queryByBatch = queryByBatch;
        this.batchSize = batchSize;
        this.count = count;
    }

    public boolean isQueryByBatch() {
        return queryByBatch;
    }

    public void setQueryByBatch(boolean queryByBatch) {
        this.queryByBatch = queryByBatch;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public boolean isCount() {
        return count;
    }

    public void setCount(boolean count) {
        this.count = count;
    }
}
