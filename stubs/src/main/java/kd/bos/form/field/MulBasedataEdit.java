// Stand-in for the host's kd.bos.form.field.MulBasedataEdit: the editor of a multi-choice base-data field.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
