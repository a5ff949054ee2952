// Stand-in for the host's kd.bos.form.control.Search: a search box.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

/**
 * A search box whose listeners hear the text entered.
 */
public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    @Override
    public void input(String value) {
        SearchEnterEvent event = new SearchEnterEvent(this, value);
        new ArrayList<>(listeners).forEach(listener -> listener.search(event));
    }
}
