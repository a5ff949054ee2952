// Stand-in for the host's kd.bos.form.field.DecimalEdit: the editor of a decimal field.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
