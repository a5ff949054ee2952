package kd.hr.hrptmc.business.repcalculate.utils;

import java.util.function.UnaryOperator;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Rebuilds a filter condition by condition for another query, keeping how its conditions are joined.
 */
public class QFilterRebuildUtil {
    /**
     * The filter and those joined to it (and/or, binding from left to right), each condition
     * replaced by a new one the mapper makes of it; a constant condition ("1 = 1") stays as it is.
     */
    public static QFilter rebuild(QFilter filter, UnaryOperator<QFilter> mapper) {
        // A condition with no property is a constant: it is rebuilt as "1 = 1" when its value is
        // TRUE, otherwise as "1 != 1", and the mapper never sees it.
        QFilter rebuilt = HRStringUtils.isEmpty(filter.getProperty())
                ? QFilter.of(Boolean.TRUE.equals(filter.getValue()) ? "1 = 1" : "1 != 1") : mapper.apply(filter);
        // Joined filters are folded onto the result in their order, so "a and b or c" becomes (a
        // and b) or c.
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            // Each joined filter is rebuilt whole, with its own joined filters, before it is
            // attached.
            QFilter other = rebuild(nest.getFilter(), mapper);
            rebuilt = "and".equalsIgnoreCase(nest.getOp()) ? rebuilt.and(other) : rebuilt.or(other);
        }
        return rebuilt;
    }
}
