// Stand-in for the host's kd.bos.schedule.formplugin.CronStruct: a cron expression's parts.
package kd.bos.schedule.formplugin;

/**
 * The six parts of a cron expression: seconds, minutes, hours, day of month, month, day of week.
 */
public class CronStruct {
    private String seconds;
    private String minutes;
    private String hours;
    private String dayOfMonth;
    private String month;
    private String dayOfWeek;

    /**
     * The parts of an expression of six parts separated by spaces.
     */
    public static CronStruct parse(String cronExpr) {
        String[] parts = cronExpr.trim().split("\\s+");
        if (parts.length != 6) {
            throw new IllegalArgumentException("not a cron expression: " + cronExpr);
        }
        CronStruct cron = new CronStruct();
        cron.seconds = parts[0];
        cron.minutes = parts[1];
        cron.hours = parts[2];
        cron.dayOfMonth = parts[3];
        cron.month = parts[4];
        cron.dayOfWeek = parts[5];
        return cron;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public String toString() {
        return String.join(" ", seconds, minutes, hours, dayOfMonth, month, dayOfWeek);
    }
}
