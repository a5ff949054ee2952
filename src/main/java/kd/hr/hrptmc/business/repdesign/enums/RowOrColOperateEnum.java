package kd.hr.hrptmc.business.repdesign.enums;

/**
 * The operations of a row or column field's menu in the report designer.
 */
public enum RowOrColOperateEnum {
    SETDISPLAYNAME("setDisplayName"), SETDISPLAYMODE("setDisplayMode"), SETDATAFORMAT("setDataFormat"),
    AGGREGATION("aggregation"), SETSORT("setSort"), SHOWEMPTYCOL("showEmptyCol"), DELETEFIELD("deleteField"),
    DELETEPREIDX("deletePreIdx"), SPLITMERGEFIELD("splitMergeField"), SETDIMMAP("setDimMap"),
    CONVERTIDX("convertIdx"), SETROWALIGN("setRowAlign"), ADVANCESORT("advanceSort");

    private final String operate;

    RowOrColOperateEnum(String operate) {
        this.operate = operate;
    }

    public String getOperate() {
        return operate;
    }

    /**
     * The operation of the name the designer sends, or null for an unknown name.
     */
    public static RowOrColOperateEnum of(String operate) {
        // Exact, case-sensitive match over the thirteen names; a null name gives null.
        for (RowOrColOperateEnum value : values()) {
            if (value.operate.equals(operate)) {
                return value;
            }
        }
        return null;
    }
}
