// Stand-in for the host's kd.bos.ext.hr.metadata.field.HisModelBasedataField.
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.businessfield.BasedataField;

public class HisModelBasedataField extends BasedataField {
}
