// Stand-in for the host's kd.bos.form.field.DateEdit: the editor of a date field.
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
