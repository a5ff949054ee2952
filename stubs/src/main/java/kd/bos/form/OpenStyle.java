// Stand-in for the host's kd.bos.form.OpenStyle.
package kd.bos.form;

/**
 * How a form is opened.
 */
public class OpenStyle {
    private StyleCss inlineStyleCss;

    /**
     * The stand-in shows every form the same way, so the type is not kept.
     */
    public void setShowType(ShowType showType) {
    }

    /**
     * The window size is kept, though the stand-in shows no window.
     */
    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    public StyleCss getInlineStyleCss() {
        return inlineStyleCss;
    }
}
