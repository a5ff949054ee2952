// Stand-in for the host's kd.bos.form.control.events.SearchClickEvent.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * A search in a list's filter panel: one map a fast filter, with the fields it looks in
 * ("FieldName") and the values typed ("Value").
 */
public class SearchClickEvent extends EventObject {
    private final List<Map<String, List<Object>>> fastFilterValues;

    public SearchClickEvent(Object source, List<Map<String, List<Object>>> fastFilterValues) {
        super(source);
        this.fastFilterValues = fastFilterValues;
    }

    public List<Map<String, List<Object>>> getFastFilterValues() {
        return fastFilterValues;
    }
}
