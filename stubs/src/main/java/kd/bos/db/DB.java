// Stand-in for the host's kd.bos.db.DB: runs statements on the in-memory store.
package kd.bos.db;

import java.util.List;

import standin.Sql;
import standin.Store;

/**
 * Runs CREATE TABLE, DROP TABLE and INSERT INTO ... VALUES (?, ...) on the store; a table becomes
 * an entity of the same name whose rows the store keeps.
 */
public final class DB {
    private DB() {
    }

    public static boolean execute(DBRoute route, String sql) {
        Sql.execute(sql, new Object[0]);
        return true;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        int[] counts = new int[params.size()];
        for (int i = 0; i < params.size(); i++) {
            counts[i] = Sql.execute(sql, params.get(i));
        }
        return counts;
    }

    /**
     * Whether the table exists.
     */
    public static boolean exitsTable(DBRoute route, String tableName) {
        return Sql.tableExists(tableName);
    }

    /**
     * New ids from the store's sequence.
     */
    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.get().nextId();
        }
        return ids;
    }
}
