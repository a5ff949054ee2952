// Stand-in for the host's kd.bos.list.ListFilterParameter: the filters of a list.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The filters a list's rows must meet.
 */
public class ListFilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /**
     * Makes the filter the only one.
     */
    public void setFilter(QFilter filter) {
        qFilters.clear();
        qFilters.add(filter);
    }
}
