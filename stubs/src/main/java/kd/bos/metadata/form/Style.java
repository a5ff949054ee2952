// Stand-in for the host's kd.bos.metadata.form.Style: the style of a control.
package kd.bos.metadata.form;

public class Style {
    private Margin margin;
    private Padding padding;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }
}
