// Stand-in for the host's kd.bos.algo.DataSet: rows with their row meta.
package kd.bos.algo;

/**
 * Rows read once, in order, with their columns' meta.
 */
public interface DataSet extends Iterable<Row>, AutoCloseable {
    RowMeta getRowMeta();

    boolean isEmpty();

    @Override
    void close();
}
