// Stand-in for the host's kd.bos.form.ShowType: where a form opens.
package kd.bos.form;

/**
 * Where a form is shown.
 */
public enum ShowType {
    Modal, MainNewTabPage, InContainer, InCurrentForm, NonModal, Floating
}
