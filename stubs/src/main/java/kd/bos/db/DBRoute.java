// Stand-in for the host platform: names the database a query runs on; here every route is the one database.
package kd.bos.db;

public class DBRoute {

    private static final DBRoute ROUTE = new DBRoute();

    public static DBRoute of(String name) {
        return ROUTE;
    }
}
