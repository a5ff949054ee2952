// Stand-in for the host's kd.bos.form.control.events.ProgressEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * A tick of a progress bar; the listener sets the percentage to show.
 */
public class ProgressEvent extends EventObject {
    private int progress;

    public ProgressEvent(Object source) {
        super(source);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
