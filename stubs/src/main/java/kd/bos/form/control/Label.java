// Stand-in for the host's kd.bos.form.control.Label.
package kd.bos.form.control;

/**
 * Shows a text.
 */
public class Label extends Control {
    public void setText(String text) {
        recordChange("text", text, "text " + text);
    }
}
