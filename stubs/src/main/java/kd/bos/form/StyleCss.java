// Stand-in for the host's kd.bos.form.StyleCss: the size of an opened form.
package kd.bos.form;

/**
 * Inline size of a form's window.
 */
public class StyleCss {
    private String width;
    private String height;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
