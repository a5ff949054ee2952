package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Counts the values a dimension field takes.
 */
public class AnalyseDimCountService {
    /**
     * How many different values the entity's records hold at the field path (which may start with
     * the entity's number); a base-data field counts the records it refers to.
     */
    public int getDimensionCount(String entityNumber, String fieldPath, String complexType) {
        // The entity prefix is dropped, e.g. "e1.org" on entity "e1" becomes "org". A path without
        // the prefix is used as given.
        String path = fieldPath.startsWith(entityNumber + ".") ? fieldPath.substring(entityNumber.length() + 1) : fieldPath;
        // Every record is read. Null values are not counted, and the rest are compared with
        // equals.
        return (int) Arrays.stream(new HRBaseServiceHelper(entityNumber).query(path, null))
                .map(record -> QFilter.valueAt(record, path)).filter(Objects::nonNull).distinct().count();
    }
}
