// Stand-in for the host's kd.bos.db.tx.TXHandle.
package kd.bos.db.tx;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * A transaction. The in-memory store writes at once and undoes nothing, so a rollback is only
 * logged.
 */
public class TXHandle implements AutoCloseable {
    private static final Log LOGGER = LogFactory.getLog(TXHandle.class);
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            LOGGER.info("transaction marked for rollback; the stand-in's store keeps what was written");
        }
    }
}
