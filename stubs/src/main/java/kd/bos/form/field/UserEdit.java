// Stand-in for the host's kd.bos.form.field.UserEdit: the editor of a user field.
package kd.bos.form.field;

public class UserEdit extends BasedataEdit {
}
