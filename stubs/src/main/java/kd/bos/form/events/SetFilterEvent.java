// Stand-in for the host's kd.bos.form.events.SetFilterEvent.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Raised before a list queries its rows; listeners add to its filters.
 */
public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters = new ArrayList<>();

    public SetFilterEvent(Object source) {
        super(source);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
