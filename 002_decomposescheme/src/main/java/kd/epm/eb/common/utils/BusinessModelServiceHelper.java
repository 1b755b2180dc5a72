/*
 * Reads from the epm database which view each dimension uses in a business model, e.g. Entity -> 5
 * for BM1 in the import test.
 */
package kd.epm.eb.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BusinessModelServiceHelper {

    /** The view of each dimension that the business model uses: dimension number -> view id. */
    public static Map<String, Long> getViewIds(Long businessModelId) {
        Map<String, Long> viewIds = new HashMap<>(16);
        String sql = "select fdimension, fviewid from t_eb_businessmodelview where fbusinessmodelid = ?";
        try (DataSet ds = DB.queryDataSet(BusinessModelServiceHelper.class.getName(), DBRoute.of("epm"), sql, new Object[]{businessModelId})) {
            while (ds.hasNext()) {
                Row row = ds.next();
                // A dimension listed twice keeps the last row read. An unknown business model
                // gives an empty map.
                viewIds.put(row.getString("fdimension"), row.getLong("fviewid"));
            }
        }
        return viewIds;
    }
}
