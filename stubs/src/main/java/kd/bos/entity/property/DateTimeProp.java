// Stand-in for the host's kd.bos.entity.property.DateTimeProp.
package kd.bos.entity.property;

/**
 * A date-time field; with time zone transform type 2 its value is shown in the time zone of the
 * org its related org field holds.
 */
public class DateTimeProp extends DateProp {
    private int timeZoneTransType;
    private String relateOrg;

    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    public String getRelateOrg() {
        return relateOrg;
    }

    public void setRelateOrg(String relateOrg) {
        this.relateOrg = relateOrg;
    }
}
