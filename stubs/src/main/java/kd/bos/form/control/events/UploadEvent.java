// Stand-in for the host's kd.bos.form.control.events.UploadEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Raised when files were uploaded to a control: one map (url, name, size, uid) per file.
 */
public class UploadEvent extends EventObject {
    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
