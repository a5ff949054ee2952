// Stand-in for the host's kd.bos.form.field.AddressEdit: the editor of an address field.
package kd.bos.form.field;

public class AddressEdit extends FieldEdit {
    private String displayProp;
    private boolean f7MultipleSelect;

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public boolean getF7MultipleSelect() {
        return f7MultipleSelect;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }
}
