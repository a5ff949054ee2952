// Stand-in for the host's kd.bos.ext.hr.metadata.field.MulHisModelBasedataField.
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.businessfield.MulBasedataField;

public class MulHisModelBasedataField extends MulBasedataField {
}
