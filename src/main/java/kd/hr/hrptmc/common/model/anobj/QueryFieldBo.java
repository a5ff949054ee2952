package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * A query field of an analysis object: its name, alias, path and value type.
 */
public class QueryFieldBo extends QueryFieldCommonBo {

    private Long anObjId;

    private Integer timeZoneTransType;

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
}
