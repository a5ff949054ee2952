// Stand-in for the host's kd.bos.form.control.events.SearchEnterEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Raised when text is entered in a search box.
 */
public class SearchEnterEvent extends EventObject {
    private final String text;

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
