package kd.hr.hrptmc.business.repcalculate.model;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * A computed row held apart from its data set: its values in the row meta's order; a row made
 * from the meta alone holds no values.
 */
public class ReportRow implements Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    public ReportRow(RowMeta rowMeta) {
        // A row of nulls, one per field of the meta.
        this(rowMeta, new Object[rowMeta.getFieldCount()]);
    }

    public ReportRow(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        // The array is kept, not copied. getValues hands out that same array, so writes through it
        // change the row.
        this.values = values;
    }

    @Override
    public Object get(int index) {
        // An index outside the meta's field count throws ArrayIndexOutOfBoundsException.
        return values[index];
    }

    @Override
    public Object get(String field) {
        int index = rowMeta.getFieldIndex(field);
        // A negative index from the meta reads as null rather than failing.
        return index < 0 ? null : values[index];
    }

    public Object[] getValues() {
        return values;
    }
}
