// Stand-in for the host's kd.bos.form.control.ProgressBar: ticks its listeners while started.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import standin.FormView;

/**
 * A progress bar; while started, each tick asks its listeners for the percentage to show, and it
 * stops by itself at 100.
 */
public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();
    private boolean started;
    private int percent = -1;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setPercent(int percent) {
        this.percent = percent;
        record(percent + "%");
    }

    /**
     * One tick: the listeners set the percentage, which is shown when it changed.
     */
    public void tick() {
        ProgressEvent event = new ProgressEvent(this);
        new ArrayList<>(listeners).forEach(listener -> listener.onProgress(event));
        if (started && event.getProgress() != percent && !((FormView) getView()).isClosed()) {
            setPercent(event.getProgress());
        }
        if (event.getProgress() >= 100) {
            started = false;
        }
    }
}
