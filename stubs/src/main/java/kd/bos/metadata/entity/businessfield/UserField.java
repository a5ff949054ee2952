// Stand-in for the host's kd.bos.metadata.entity.businessfield.UserField.
package kd.bos.metadata.entity.businessfield;

public class UserField extends BasedataField {
}
