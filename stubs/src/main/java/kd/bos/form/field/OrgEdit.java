// Stand-in for the host's kd.bos.form.field.OrgEdit: the editor of an org field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
