// Stand-in for the host's kd.bos.metadata.entity.commonfield.MulComboField: a multi-choice drop-down field.
package kd.bos.metadata.entity.commonfield;

public class MulComboField extends ComboField {
}
