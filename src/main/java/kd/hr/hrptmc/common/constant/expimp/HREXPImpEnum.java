package kd.hr.hrptmc.common.constant.expimp;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * The entities a report configuration export writes and an import reads, one sheet each, named
 * "#" and the entity number. A child entity's records hang on their parent through parentField.
 */
public enum HREXPImpEnum {
    /**
     * A null parentField marks a head entity; the others name the field in their own records that
     * refers to the parent record.
     */
    ANALYSEOBJECT("hrptmc_analyseobject", null,
            new MultiLangEnumBridge("分析对象#analyseObject", "HREXPImpEnum_0", "hrmp-hrptmc-common")),
    QUERYFIELD("hrptmc_anobjqueryfield", "anobj",
            new MultiLangEnumBridge("查询字段#queryField", "HREXPImpEnum_1", "hrmp-hrptmc-common")),
    BUSISERVICE("hrptmc_busiservice", null,
            new MultiLangEnumBridge("指标业务服务#preIndexService", "HREXPImpEnum_2", "hrmp-hrptmc-common")),
    PREINDEX("hrptmc_preindex", null,
            new MultiLangEnumBridge("预置指标#presetIndex", "HREXPImpEnum_3", "hrmp-hrptmc-common")),
    REPORTMANAGE("hrptmc_reportmanage", null,
            new MultiLangEnumBridge("报表#report", "HREXPImpEnum_4", "hrmp-hrptmc-common")),
    CUSTOMSORT("hrptmc_customsort", "rptmanage",
            new MultiLangEnumBridge("自定义排序#customSort", "HREXPImpEnum_5", "hrmp-hrptmc-common")),
    WORKREPORT("hrptmc_workreport", "rptmanage",
            new MultiLangEnumBridge("报表工作表#workReport", "HREXPImpEnum_6", "hrmp-hrptmc-common"));

    private final String number;
    private final String parentField;
    private final MultiLangEnumBridge name;

    HREXPImpEnum(String number, String parentField, MultiLangEnumBridge name) {
        this.number = number;
        this.parentField = parentField;
        this.name = name;
    }

    /**
     * The entity number, which names the sheet.
     */
    public String getNumber() {
        return number;
    }

    /**
     * The field that refers to the parent record, null for a head entity.
     */
    public String getParentField() {
        return parentField;
    }

    /**
     * The sheet's display name before "#", its key after.
     */
    public MultiLangEnumBridge getName() {
        return name;
    }

    /**
     * The entity of that number, or null.
     */
    public static HREXPImpEnum of(String number) {
        // Matching is exact and case-sensitive, and a null argument makes equals return false, so
        // it falls through to null rather than throwing.
        for (HREXPImpEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        // Reached for an unknown or null number, so callers must check for null before using the
        // result.
        return null;
    }
}
