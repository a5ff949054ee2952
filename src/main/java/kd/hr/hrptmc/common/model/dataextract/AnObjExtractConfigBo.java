package kd.hr.hrptmc.common.model.dataextract;

/**
 * An analysis object's data extraction settings.
 */
public class AnObjExtractConfigBo {

    private String runStatus;

    private Long anObjId;

    private boolean openExtract;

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

    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }
}
