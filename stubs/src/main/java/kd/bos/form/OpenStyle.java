// Stand-in for the host's kd.bos.form.OpenStyle.
package kd.bos.form;

/**
 * How a form is opened.
 */
public class OpenStyle {
    private ShowType showType = ShowType.Modal;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
