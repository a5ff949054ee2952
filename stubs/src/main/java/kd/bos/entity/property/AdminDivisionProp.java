// Stand-in for the host's kd.bos.entity.property.AdminDivisionProp: an administrative division field.
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
}
