package kd.hr.hrptmc.common.model.anobj;

import com.alibaba.fastjson.annotation.JSONField;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * A query field of an analysis object.
 */
public class QueryFieldBo extends QueryFieldCommonBo {

    private Long anObjId;

    private Integer timeZoneTransType;

    private String data;

    /**
     * Boxed, so that "not counted yet" can be null; the getter reports that case as 0.
     */
    private Integer dimCount;

    private Boolean baseDataId;

    private TimeZoneInfo timeZoneInfo;

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public Integer getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(Integer timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    /**
     * The combo items of an enumeration field (JSON).
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * How many values the field takes, or 0 when not counted yet.
     */
    @JSONField(serialize = false)
    public int getDimCount() {
        // A count that was never set reads 0. serialize = false keeps it out of the JSON, so it is
        // not carried to clients.
        return dimCount == null ? 0 : dimCount;
    }

    public void setDimCount(int dimCount) {
        this.dimCount = dimCount;
    }

    /**
     * Whether the field is the id of the base data it refers to.
     */
    @JSONField(serialize = false)
    public boolean isBaseDataId() {
        // A null flag reads false. Like dimCount, it is left out of the JSON.
        return Boolean.TRUE.equals(baseDataId);
    }

    public void setBaseDataId(boolean baseDataId) {
        this.baseDataId = baseDataId;
    }

    public TimeZoneInfo getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }
}
