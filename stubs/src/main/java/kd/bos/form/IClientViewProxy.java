// Stand-in for the host's kd.bos.form.IClientViewProxy: actions sent to the client.
package kd.bos.form;

/**
 * Sends the client an action, such as a download.
 */
public interface IClientViewProxy {
    void addAction(String action, Object value);
}
