package kd.hr.hrptmc.common.model.anobj;

/**
 * The time zone a date-time field is shown in.
 */
public class TimeZoneInfo {

    private String timeZone;

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
