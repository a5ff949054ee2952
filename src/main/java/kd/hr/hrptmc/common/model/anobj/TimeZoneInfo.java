package kd.hr.hrptmc.common.model.anobj;

/**
 * The time zone a date-time field is shown in: the HR base layer's time-zone bean, as the report
 * filters hand it to the date utilities.
 */
public class TimeZoneInfo extends kd.hr.hbp.common.model.complexobj.TimeZoneInfo {
}
