// Stand-in for the host's kd.bos.db.DBRoute: which database a statement runs on.
package kd.bos.db;

/**
 * A database route; the stand-in has one database, so the route is only carried along.
 */
public class DBRoute {
    public DBRoute(String routeKey) {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
