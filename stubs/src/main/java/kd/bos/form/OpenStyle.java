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

    /**
     * Not kept, as the stand-in shows every form the same way.
     */
    public void setInlineStyleCss(StyleCss css) {
    }

    /**
     * Not kept: the container a form opens in is not drawn.
     */
    public void setTargetKey(String targetKey) {
    }
}
