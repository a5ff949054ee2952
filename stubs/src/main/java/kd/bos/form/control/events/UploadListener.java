// Stand-in for the host's kd.bos.form.control.events.UploadListener.
package kd.bos.form.control.events;

/**
 * Hears uploads to a control.
 */
public interface UploadListener {
    default void upload(UploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }
}
