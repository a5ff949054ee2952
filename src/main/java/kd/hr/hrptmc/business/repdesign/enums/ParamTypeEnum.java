package kd.hr.hrptmc.business.repdesign.enums;

/**
 * The kinds of value a report parameter or style rule takes.
 */
public enum ParamTypeEnum {
    /**
     * These strings are what a style rule holds in pt, and what matchRule compares.
     */
    TEXT("text"), BASEDATA("basedata"), ADMINORG("adminorg"), NUMBER("number"), BOOLEAN("boolean"), DATE("date");

    private final String type;

    ParamTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
