// Stand-in for the host's kd.bos.form.control.RichTextEditor: a rich text box.
package kd.bos.form.control;

/**
 * Holds the text a plug-in sets or the user types.
 */
public class RichTextEditor extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        record("text " + text);
    }

    @Override
    public void input(String value) {
        this.text = value;
    }
}
