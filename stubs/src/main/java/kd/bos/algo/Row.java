// Stand-in for the host's kd.bos.algo.Row: one row of a data set.
package kd.bos.algo;

/**
 * A row's values by column name or position.
 */
public interface Row {
    Object get(int index);

    Object get(String field);
}
