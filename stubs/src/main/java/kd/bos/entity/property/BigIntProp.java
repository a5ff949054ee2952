// Stand-in for the host's kd.bos.entity.property.BigIntProp: a long integer field.
package kd.bos.entity.property;

public class BigIntProp extends LongProp {
}
