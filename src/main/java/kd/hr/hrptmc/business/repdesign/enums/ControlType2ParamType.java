package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.model.complexobj.FieldControlType;

/**
 * The kind of value a field's control takes, as report parameters and query schemes tell them
 * apart.
 */
public class ControlType2ParamType {

    private ControlType2ParamType() {
    }

    /**
     * The parameter type of a control type: numbers, yes-or-no, dates, base data, else text; the
     * fallback when the control type is unknown.
     */
    public static ParamTypeEnum controlType2ParamType(FieldControlType controlType, ParamTypeEnum fallback) {
        // The fallback is used only for null. Any non-null type without a case here gives TEXT,
        // and ADMINORG is never returned.
        if (controlType == null) {
            return fallback;
        }
        switch (controlType) {
            case INTEGER:
            case DECIMAL:
                return ParamTypeEnum.NUMBER;
            case CHECKBOX:
                return ParamTypeEnum.BOOLEAN;
            case DATE:
            case DATE_TIME:
                return ParamTypeEnum.DATE;
            case BASE_DATA:
            case HIS_BASE_DATA:
                return ParamTypeEnum.BASEDATA;
            default:
                return ParamTypeEnum.TEXT;
        }
    }
}
