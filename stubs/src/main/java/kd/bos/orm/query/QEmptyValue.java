// Stand-in for the host's kd.bos.orm.query.QEmptyValue: the value a filter compares with for "empty".
package kd.bos.orm.query;

/**
 * The empty value: a filter "= QEmptyValue.value" matches null, "" and 0.
 */
public class QEmptyValue {
    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }
}
