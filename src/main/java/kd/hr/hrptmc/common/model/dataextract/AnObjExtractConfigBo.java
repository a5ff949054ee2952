package kd.hr.hrptmc.common.model.dataextract;

/**
 * An analysis object's data extraction setting: whether extraction is on and the run status of
 * its schedule ("2" when it has run).
 */
public class AnObjExtractConfigBo {

    private Long anObjId;
    private boolean openExtract;
    private String runStatus;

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
