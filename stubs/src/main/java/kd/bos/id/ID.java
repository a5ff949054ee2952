// Stand-in for the host's kd.bos.id.ID: new ids from the store's sequence.
package kd.bos.id;

import standin.Store;

/**
 * Generates ids.
 */
public final class ID {
    private ID() {
    }

    public static long genLongId() {
        return Store.get().nextId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
