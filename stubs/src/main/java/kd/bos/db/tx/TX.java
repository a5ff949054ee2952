// Stand-in for the host's kd.bos.db.tx.TX.
package kd.bos.db.tx;

/**
 * Opens transactions.
 */
public final class TX {
    private TX() {
    }

    /**
     * A new transaction, apart from any that runs.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
