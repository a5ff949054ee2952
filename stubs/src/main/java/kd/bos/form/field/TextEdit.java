// Stand-in for the host's kd.bos.form.field.TextEdit.
package kd.bos.form.field;

/**
 * The editor of a text field.
 */
public class TextEdit extends FieldEdit {
}
