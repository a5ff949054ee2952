// Stand-in for the host's kd.bos.metadata.entity.commonfield.CheckBoxField: a check box field.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field {
    private String showStyle;

    public String getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }
}
