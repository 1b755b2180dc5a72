// Stand-in for the host platform: inserts new rows into an entity's table, giving each a new id.
package kd.bos.servicehelper.operation;

import java.util.Collections;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SaveServiceHelper {

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            String table = "t_" + object.getEntity();
            try (DataSet ds = DB.queryDataSet(SaveServiceHelper.class.getName(), DBRoute.of("epm"),
                    "select coalesce(max(fid), 0) + 1 as fid from " + table, null)) {
                // Always inserts under a new id, even for a loaded object; the platform's save
                // updates existing rows.
                object.set("id", ds.next().getLong("fid"));
            }
            String columns = String.join(",", object.getValues().keySet());
            String marks = String.join(",", Collections.nCopies(object.getValues().size(), "?"));
            DB.update(DBRoute.of("epm"), "insert into " + table + " (" + columns + ") values (" + marks + ")",
                    object.getValues().values().toArray());
        }
    }
}
