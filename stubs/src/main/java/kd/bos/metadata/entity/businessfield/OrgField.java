// Stand-in for the host's kd.bos.metadata.entity.businessfield.OrgField.
package kd.bos.metadata.entity.businessfield;

public class OrgField extends BasedataField {
}
