// Stand-in for the host's kd.bos.form.MessageBoxResult.
package kd.bos.form;

/**
 * The button a user closed a message box with.
 */
public enum MessageBoxResult {
    Yes, No, Cancel
}
