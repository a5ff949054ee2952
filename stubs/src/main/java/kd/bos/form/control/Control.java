// Stand-in for the host's kd.bos.form.control.Control: a control of an open form.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import standin.FormView;

/**
 * A control of a form, known by its key. What a plug-in sends to it is recorded on its view.
 */
public class Control {
    private String key;
    private IFormView view;
    private final Map<String, Object> shown = new HashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /**
     * The plug-in hears the clicks on this control.
     */
    public void addClickListener(AbstractFormPlugin listener) {
        ((FormView) view).addClickListeners(listener, key);
    }

    /**
     * What the user types into or picks in the control, for controls that hold no field; the start
     * calls it.
     */
    public void input(String value) {
        throw new UnsupportedOperationException(key + " takes no input");
    }

    /**
     * Records what the control was told when it differs from what it shows already, as a client
     * redraws only what changed.
     */
    protected void recordChange(String aspect, Object value, String what) {
        if (!shown.containsKey(aspect) || !Objects.equals(shown.get(aspect), value)) {
            shown.put(aspect, value);
            record(what);
        }
    }

    /**
     * Records what the control was told, for the start to print.
     */
    protected void record(String what) {
        if (view instanceof FormView) {
            ((FormView) view).record(key + ": " + what);
        }
    }
}
