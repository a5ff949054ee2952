package kd.hr.hrptmc.business.common;

import java.util.List;

import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * Time zones of date-time fields.
 */
public class DateTimeFieldTimeZoneUtil {
    public static void setFieldTimeZone(List<QueryFieldBo> queryFields, List<ReportField> rowFields, List<ReportField> columnFields) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: time zones of a report's date-time fields");
    }
}
