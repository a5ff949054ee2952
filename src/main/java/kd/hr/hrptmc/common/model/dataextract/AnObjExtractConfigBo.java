package kd.hr.hrptmc.common.model.dataextract;

/**
 * An analysis object's data extraction settings.
 */
public class AnObjExtractConfigBo {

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
}
