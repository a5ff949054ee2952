// Stand-in for the host's kd.bos.servicehelper.DBServiceHelper.
package kd.bos.servicehelper;

import standin.Store;

/**
 * Ids from the database's one sequence.
 */
public final class DBServiceHelper {
    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return Store.get().nextId();
    }
}
