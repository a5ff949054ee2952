package kd.hr.hrptmc.business.imp.model;

/**
 * Import counts of one entity: total rows, rows inserted, rows updated, rows failed and the error message.
 */
public class ReportImportDetailVo {

    /**
     * Nothing ties the counts to total. Each setter takes any int, negative too.
     */
    private int total;

    private int insertSucceed;

    private int updateSucceed;

    private int failed;

    /**
     * This stays null until a message is set.
     */
    private String errMsg;

    /**
     * Creates a detail with all counts at zero.
     */
    public ReportImportDetailVo() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getInsertSucceed() {
        return insertSucceed;
    }

    public void setInsertSucceed(int insertSucceed) {
        this.insertSucceed = insertSucceed;
    }

    public int getUpdateSucceed() {
        return updateSucceed;
    }

    public void setUpdateSucceed(int updateSucceed) {
        this.updateSucceed = updateSucceed;
    }

    public int getFailed() {
        return failed;
    }

    public void setFailed(int failed) {
        this.failed = failed;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
