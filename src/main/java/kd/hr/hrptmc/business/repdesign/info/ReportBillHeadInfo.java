package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * A report's head: number, name, cloud, analysis object, creating org and description, with the
 * file-source table and the source report it was made from, if any.
 */
public class ReportBillHeadInfo {

    /**
     * Ids are boxed, so an unset id is null rather than 0; unboxing one without a check throws.
     */
    private Long createOrgId;

    private String number;

    private LocaleString name;

    private String cloudId;

    private Long anObjId;

    private LocaleString description;

    private String fileSourceTableName;

    /**
     * Null when the report was not made from another one.
     */
    private Long srcRptId;

    public Long getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(Long createOrgId) {
        this.createOrgId = createOrgId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public String getFileSourceTableName() {
        return fileSourceTableName;
    }

    public void setFileSourceTableName(String fileSourceTableName) {
        this.fileSourceTableName = fileSourceTableName;
    }

    public Long getSrcRptId() {
        return srcRptId;
    }

    public void setSrcRptId(Long srcRptId) {
        this.srcRptId = srcRptId;
    }

    /**
     * The head as JSON, which is how a form that is handed the head reads it back.
     */
    @Override
    public String toString() {
        // Renaming or adding a property changes the JSON that forms reading the head receive, so
        // both sides must change together.
        return SerializationUtils.toJsonString(this);
    }
}
