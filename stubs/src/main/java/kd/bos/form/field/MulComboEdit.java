// Stand-in for the host's kd.bos.form.field.MulComboEdit: the editor of a multi-choice drop-down field.
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
