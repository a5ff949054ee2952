// Stand-in for the host's kd.bos.form.field.AdminDivisionEdit: the editor of an administrative division field.
package kd.bos.form.field;

public class AdminDivisionEdit extends FieldEdit {
}
