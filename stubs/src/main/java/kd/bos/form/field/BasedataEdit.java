// Stand-in for the host's kd.bos.form.field.BasedataEdit: the editor of a base-data field.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

/**
 * A base-data editor; its listeners hear that its lookup list is about to open.
 */
public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /**
     * Tells the listeners; true unless one cancelled the lookup.
     */
    public boolean fireBeforeF7Select(BeforeF7SelectEvent event) {
        new ArrayList<>(listeners).forEach(listener -> listener.beforeF7Select(event));
        return !event.isCancel();
    }
    private String displayProp;
    private boolean f7MultipleSelect;
    private boolean showUsed;

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public boolean isF7MultipleSelect() {
        return f7MultipleSelect;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }
}
