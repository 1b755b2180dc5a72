package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DbUtils {

    /** Each row as a map of its columns, the names read case-insensitively. */
    public static List<Map<String, Object>> getRowMapList(String algoKey, DBRoute route, String sql, Object[] params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet(algoKey, route, sql, params)) {
            ds.forEachRemaining(row -> rows.add(row.getValues()));
        }
        return rows;
    }

    /** The in-list of the numbers, as "(1,2,3)". */
    public static String getInValueString(Collection<Long> values) {
        return values.stream().map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
    }
}
