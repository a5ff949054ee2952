// Stand-in for the host's kd.bos.form.events.FilterContainerSearchClickArgs.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.events.SearchClickEvent;

/**
 * Raised when the user searches in a list's filter panel.
 */
public class FilterContainerSearchClickArgs extends EventObject {
    private final SearchClickEvent searchClickEvent;

    public FilterContainerSearchClickArgs(Object source, SearchClickEvent searchClickEvent) {
        super(source);
        this.searchClickEvent = searchClickEvent;
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }
}
