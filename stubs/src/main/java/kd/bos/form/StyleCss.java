// Stand-in for the host's kd.bos.form.StyleCss.
package kd.bos.form;

/**
 * The size a form opens at.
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
