// Stand-in for the host's kd.bos.form.control.events.SearchEnterListener.
package kd.bos.form.control.events;

/**
 * Hears searches.
 */
public interface SearchEnterListener {
    void search(SearchEnterEvent event);
}
