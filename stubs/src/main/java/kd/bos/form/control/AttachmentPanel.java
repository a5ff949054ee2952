// Stand-in for the host's kd.bos.form.control.AttachmentPanel: a panel files are uploaded to.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

/**
 * Holds the uploaded files (url, name, size, uid) and tells its listeners of each upload.
 */
public class AttachmentPanel extends Control {
    private final List<UploadListener> listeners = new ArrayList<>();
    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
        record("removed " + attachment.get("name"));
    }

    /**
     * The user uploaded a file: it joins the panel, then the listeners hear upload and afterUpload.
     */
    public void uploaded(Map<String, Object> attachment) {
        attachments.add(attachment);
        UploadEvent event = new UploadEvent(this, new Object[]{attachment});
        new ArrayList<>(listeners).forEach(listener -> listener.upload(event));
        new ArrayList<>(listeners).forEach(listener -> listener.afterUpload(event));
    }
}
