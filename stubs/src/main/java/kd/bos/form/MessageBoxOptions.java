// Stand-in for the host's kd.bos.form.MessageBoxOptions.
package kd.bos.form;

/**
 * The buttons of a message box.
 */
public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
