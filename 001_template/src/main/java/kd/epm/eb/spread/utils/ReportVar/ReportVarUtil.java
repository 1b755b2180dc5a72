/*
 * Reads saved report-variable values for a model and groups them as dimension -> variable ->
 * member number. The rows are filtered either by task list and template or by scheme. Both public
 * methods append their conditions to one shared SELECT prefix and run the same query loop.
 */
package kd.epm.eb.spread.utils.ReportVar;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 报表变量值：维度编码 -> 变量 -> 成员编码
 */
public class ReportVarUtil {

    /**
     * The prefix ends in 'and', so each caller must append at least one condition. The model id is
     * always the first parameter.
     */
    private static final String SQL = "select fdimension, fvar, fmember from t_eb_reportvarvalue where fmodelid = ? and ";

    public static Map<String, Map<String, String>> getVarValueByTaskList(long modelId, long taskListId, long templateId) {
        return query(SQL + "ftasklistid = ? and ftemplateid = ?", new Object[]{modelId, taskListId, templateId});
    }

    public static Map<String, Map<String, String>> getVarValuesByScheme(long modelId, long schemeId) {
        return query(SQL + "fschemeid = ?", new Object[]{modelId, schemeId});
    }

    private static Map<String, Map<String, String>> query(String sql, Object[] params) {
        Map<String, Map<String, String>> varValues = new HashMap<>(16);
        try (DataSet ds = DB.queryDataSet(ReportVarUtil.class.getName(), DBRoute.of("epm"), sql, params)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                // A later row for the same dimension and variable overwrites the earlier member.
                // No rows give an empty map, not null.
                varValues.computeIfAbsent(row.getString("fdimension"), k -> new HashMap<>(16)).put(row.getString("fvar"), row.getString("fmember"));
            }
        }
        return varValues;
    }
}
