// Stand-in for the host's kd.hr.hbp.common.model.complexobj.TimeZoneInfo: the time zone a date field is shown in.
package kd.hr.hbp.common.model.complexobj;

public class TimeZoneInfo {
    private String timeZone;
    private Integer timeZoneTransType;

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Integer getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(Integer timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }
}
