// Stand-in for the HR base layer's kd.hr.hbp.business.function.service.ReportFunctionExecuteService.
package kd.hr.hbp.business.function.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

/**
 * The functions a report's calculated field may call. On one row an aggregate function (SUM,
 * COUNT, AVG, MAX, MIN) sees that row's value alone.
 */
public class ReportFunctionExecuteService {

    public Object IF(Boolean condition, Object whenTrue, Object whenFalse) {
        return Boolean.TRUE.equals(condition) ? whenTrue : whenFalse;
    }

    public BigDecimal ROUND(Number value, int scale) {
        return value == null ? null : new BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP);
    }

    public BigDecimal ABS(Number value) {
        return value == null ? null : new BigDecimal(value.toString()).abs();
    }

    public String CONCAT(Object left, Object right) {
        return String.valueOf(left) + right;
    }

    public Integer YEAR(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public Object SUM(Object value) {
        return value;
    }

    public Long COUNT(Object value) {
        return value == null ? 0L : 1L;
    }

    public Object AVG(Object value) {
        return value;
    }

    public Object MAX(Object value) {
        return value;
    }

    public Object MIN(Object value) {
        return value;
    }
}
