// Stand-in for the host's kd.bos.form.control.Html: a control showing HTML content.
package kd.bos.form.control;

/**
 * Shows the content a plug-in sets.
 */
public class Html extends Control {
    public void setConent(String content) {
        record("content " + content);
    }
}
