// Stand-in for the host's kd.bos.entity.datamodel.ListSelectedRow: a row chosen in a list.
package kd.bos.entity.datamodel;

/**
 * A chosen row: its record's id, number and name.
 */
public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String number;
    private final String name;

    public ListSelectedRow(Object primaryKeyValue, String number, String name) {
        this.primaryKeyValue = primaryKeyValue;
        this.number = number;
        this.name = name;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return primaryKeyValue + (number == null ? "" : " " + number) + (name == null ? "" : " " + name);
    }
}
