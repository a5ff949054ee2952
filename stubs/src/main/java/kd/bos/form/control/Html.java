// Stand-in for the host's kd.bos.form.control.Html: a control showing HTML content.
package kd.bos.form.control;

/**
 * Shows the content a plug-in sets.
 */
public class Html extends Control {
    private String content;

    public String getContent() {
        return content;
    }

    public void setConent(String content) {
        this.content = content;
        record("content " + content);
    }
}
