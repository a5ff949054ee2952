// Stand-in for the host's kd.bos.form.control.Button: a button, which may upload files.
package kd.bos.form.control;

/**
 * A button; one that uploads keeps its files and tells its upload listeners as a panel does.
 */
public class Button extends AttachmentPanel {
}
