// Stand-in for the host's kd.bos.algo.AlgoContext: the scope data sets are computed in.
package kd.bos.algo;

/**
 * A computing scope; closing it frees nothing in memory.
 */
public class AlgoContext implements AutoCloseable {
    @Override
    public void close() {
    }
}
