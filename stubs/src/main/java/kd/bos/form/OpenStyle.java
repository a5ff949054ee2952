// Stand-in for the host's kd.bos.form.OpenStyle.
package kd.bos.form;

/**
 * How a form is opened.
 */
public class OpenStyle {
    private ShowType showType = ShowType.Modal;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
