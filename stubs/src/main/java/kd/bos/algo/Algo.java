// Stand-in for the host's kd.bos.algo.Algo: makes data sets from rows in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Creates computing scopes and in-memory data sets.
 */
public class Algo {
    public static AlgoContext newContext() {
        return new AlgoContext();
    }

    /**
     * A data set over the given rows; each array holds the values in the row meta's order.
     */
    public static DataSet createDataSet(List<Object[]> rows, RowMeta rowMeta) {
        List<Object[]> values = new ArrayList<>(rows);
        return new DataSet() {
            @Override
            public RowMeta getRowMeta() {
                return rowMeta;
            }

            @Override
            public boolean isEmpty() {
                return values.isEmpty();
            }

            @Override
            public Iterator<Row> iterator() {
                Iterator<Object[]> it = values.iterator();
                return new Iterator<Row>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Row next() {
                        Object[] value = it.next();
                        return new Row() {
                            @Override
                            public Object get(int index) {
                                return value[index];
                            }

                            @Override
                            public Object get(String field) {
                                int index = rowMeta.getFieldIndex(field);
                                return index < 0 ? null : value[index];
                            }
                        };
                    }
                };
            }

            @Override
            public void close() {
            }
        };
    }
}
