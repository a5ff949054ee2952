/*
 * Adds to the inherited analysis-object field the settings a dimension carries in the report
 * designer: drag and transpose flags, a dimension count, date-split details, a time zone and
 * group-field membership. Every member is a plain field with a getter and setter, and the class
 * enforces no link between them.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.common.model.anobj.TimeZoneInfo;

/**
 * A dimension field of an analysis object as a report offers it.
 */
public class DimensionFieldInfo extends AnObjFieldInfo {

    private String complexType;
    private String data;
    private boolean canDrag;
    private boolean canTrans;
    private int dimQuantity;
    /**
     * The split-date fields start as false, false, null, 0 and null; nothing here keeps them
     * consistent, so for example splitDateType can be set while splitDate stays false.
     */
    private boolean splitDate;
    private boolean splitDateSub;
    private String splitDateOriFieldPath;
    private int splitDateIndex;
    private SplitDateTypeEnum splitDateType;
    private TimeZoneInfo timeZoneInfo;
    /**
     * groupField and groupFieldId are set independently; marking the field as grouped does not
     * fill the id, and setting the id does not set the flag.
     */
    private boolean groupField;
    private String groupFieldId;

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Boolean getters use the get prefix, which JavaBeans tooling also accepts, so the properties
     * still read as canDrag, canTrans, splitDate and so on.
     */
    public boolean getCanDrag() {
        return canDrag;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public boolean getCanTrans() {
        return canTrans;
    }

    public void setCanTrans(boolean canTrans) {
        this.canTrans = canTrans;
    }

    public int getDimQuantity() {
        return dimQuantity;
    }

    public void setDimQuantity(int dimQuantity) {
        this.dimQuantity = dimQuantity;
    }

    public boolean getSplitDate() {
        return splitDate;
    }

    public void setSplitDate(boolean splitDate) {
        this.splitDate = splitDate;
    }

    public boolean getSplitDateSub() {
        return splitDateSub;
    }

    public void setSplitDateSub(boolean splitDateSub) {
        this.splitDateSub = splitDateSub;
    }

    public String getSplitDateOriFieldPath() {
        return splitDateOriFieldPath;
    }

    public void setSplitDateOriFieldPath(String splitDateOriFieldPath) {
        this.splitDateOriFieldPath = splitDateOriFieldPath;
    }

    public int getSplitDateIndex() {
        return splitDateIndex;
    }

    public void setSplitDateIndex(int splitDateIndex) {
        this.splitDateIndex = splitDateIndex;
    }

    public SplitDateTypeEnum getSplitDateType() {
        return splitDateType;
    }

    public void setSplitDateType(SplitDateTypeEnum splitDateType) {
        this.splitDateType = splitDateType;
    }

    public TimeZoneInfo getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }

    public boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }
}
