// Stand-in for the host platform: queries an entity's table (entity x is table t_x).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        String columns = "*".equals(fields) ? "*" : Stream.of(fields.split(","))
                .map(field -> DynamicObject.column(field.trim())).collect(Collectors.joining(","));
        List<Object> params = new ArrayList<>();
        String where = Stream.of(filters).map(filter -> filter.toSql(params)).collect(Collectors.joining(" and "));
        String sql = "select " + columns + " from t_" + entity + (where.isEmpty() ? "" : " where " + where);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        try (DataSet ds = DB.queryDataSet(QueryServiceHelper.class.getName(), DBRoute.of("epm"), sql, params.toArray())) {
            ds.forEachRemaining(row -> rows.add(new DynamicObject(entity, row.getValues())));
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return queryOne(entity, "id", filters) != null;
    }
}
