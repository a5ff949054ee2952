package kd.hr.hrptmc.common.model.repdesign.jump;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A jump rule: the field jumped from and the report jumped to.
 */
public class ReportJumpRuleEntryBo {

    private LocaleString fieldName;
    private Long id;
    /**
     * The field is kept as a String and its shown name apart in fieldName; each is set on its own.
     */
    private String field;
    /**
     * A boxed Long, so a rule can exist with no target report set. Read it with a null check.
     */
    private Long targetReportId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Long getTargetReportId() {
        return targetReportId;
    }

    public void setTargetReportId(Long targetReportId) {
        this.targetReportId = targetReportId;
    }

    /**
     * The name the report shows for the field the jump leaves from.
     */
    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }
}
