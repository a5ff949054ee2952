package kd.hr.hrptmc.business.repdesign.opt;

/**
 * An index operation sent by the designer: a calculated index to add or edit, or a preset index to pick.
 */
public class IdxOptInfo {
    /**
     * These are the two values operateType is meant to hold, but the setter accepts any string,
     * including null.
     */
    public static final String OPERATE_TYPE_CALC_IDX = "calcIdx";
    public static final String OPERATE_TYPE_PRE_IDX = "preIdx";

    private String operateType;
    private String opt;
    private String fieldAlias;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
