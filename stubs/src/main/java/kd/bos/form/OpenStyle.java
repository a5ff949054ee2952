// Stand-in for the host's kd.bos.form.OpenStyle.
package kd.bos.form;

/**
 * How a form is opened.
 */
public class OpenStyle {
    /**
     * The stand-in shows every form the same way, so the type is not kept.
     */
    public void setShowType(ShowType showType) {
    }
}
