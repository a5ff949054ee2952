// Stand-in for the host's kd.bos.form.control.events.ProgresssListener.
package kd.bos.form.control.events;

/**
 * Hears the ticks of a progress bar.
 */
public interface ProgresssListener {
    void onProgress(ProgressEvent evt);
}
