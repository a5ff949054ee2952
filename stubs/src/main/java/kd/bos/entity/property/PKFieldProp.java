// Stand-in for the host's kd.bos.entity.property.PKFieldProp: the primary key field.
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {
}
