// Stand-in for the host's kd.bos.entity.property.VarcharProp: a plain text field.
package kd.bos.entity.property;

public class VarcharProp extends PKFieldProp {
}
