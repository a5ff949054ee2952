// Stand-in for the host's kd.bos.algo.RowMeta: the columns of a data set.
package kd.bos.algo;

import java.util.Arrays;

/**
 * Column names and types, in order.
 */
public class RowMeta {
    private final String[] fieldNames;
    private final DataType[] dataTypes;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
        this.dataTypes = dataTypes;
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    public int getFieldCount() {
        return fieldNames.length;
    }

    /**
     * The position of a column, or -1 when there is none of that name.
     */
    public int getFieldIndex(String name) {
        return Arrays.asList(fieldNames).indexOf(name);
    }

    /**
     * The type of the column at a position; null for a position outside the columns.
     */
    public DataType getDataType(int index) {
        return index < 0 || index >= dataTypes.length ? null : dataTypes[index];
    }
}
