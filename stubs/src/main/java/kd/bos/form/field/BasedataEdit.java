// Stand-in for the host's kd.bos.form.field.BasedataEdit: the editor of a base-data field.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;

/**
 * Holds the listeners that hear of a lookup before its list opens.
 */
public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return new ArrayList<>(beforeF7SelectListeners);
    }
}
