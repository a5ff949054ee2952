// Stand-in for the host's kd.bos.entity.property.MulComboProp: a multi-choice drop-down field.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
}
