// Stand-in for the host's kd.bos.form.ConfirmTypes.
package kd.bos.form;

/**
 * The kind of a confirm box.
 */
public enum ConfirmTypes {
    Default, Save, Delete, Wait
}
