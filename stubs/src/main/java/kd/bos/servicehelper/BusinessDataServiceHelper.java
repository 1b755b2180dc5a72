// Stand-in for the host platform: loads and makes an entity's rows, by id.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, "*", filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        QueryServiceHelper.query(entity, fields, filters).forEach(row -> rows.put(row.get("id"), row));
        return rows;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity, new TreeMap<>());
    }
}
