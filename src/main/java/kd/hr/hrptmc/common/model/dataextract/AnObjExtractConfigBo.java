/*
 * Plain mutable bean with one getter and one setter per field and no logic. Nothing ties the
 * fields together, so keeping cycle, cronExpr, runStatus and scheduleJobId consistent with each
 * other is up to whoever fills it.
 */
package kd.hr.hrptmc.common.model.dataextract;

/**
 * An analysis object's data extraction settings.
 */
public class AnObjExtractConfigBo {

    /**
     * Boxed, so it stays null until set.
     */
    private Long anObjId;

    /**
     * Primitive, like executeNow: false on a new instance and never null.
     */
    private boolean openExtract;

    private String cycle;

    private String cronExpr;

    private boolean executeNow;

    private String runStatus;

    private String scheduleJobId;

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public boolean isOpenExtract() {
        return openExtract;
    }

    public void setOpenExtract(boolean openExtract) {
        this.openExtract = openExtract;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getCronExpr() {
        return cronExpr;
    }

    public void setCronExpr(String cronExpr) {
        this.cronExpr = cronExpr;
    }

    public boolean isExecuteNow() {
        return executeNow;
    }

    public void setExecuteNow(boolean executeNow) {
        this.executeNow = executeNow;
    }

    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }

    public String getScheduleJobId() {
        return scheduleJobId;
    }

    public void setScheduleJobId(String scheduleJobId) {
        this.scheduleJobId = scheduleJobId;
    }
}
