// Stand-in for the host platform: one row of an entity's table. A property path is the column
// "f" + the path without its '.' and '_' (scheme.orgview.id -> fschemeorgviewid).
package kd.bos.dataentity.entity;

import java.util.Map;
import java.util.TreeMap;

public class DynamicObject {

    private final String entity;
    private final Map<String, Object> values;
    private final String prefix;

    public DynamicObject(String entity, Map<String, Object> values) {
        this(entity, values, "");
    }

    private DynamicObject(String entity, Map<String, Object> values, String prefix) {
        this.entity = entity;
        this.values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.values.putAll(values);
        this.prefix = prefix;
    }

    public static String column(String path) {
        return "f" + path.replace(".", "").replace("_", "");
    }

    public String getEntity() {
        return entity;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String property) {
        return values.get(column(prefix + property));
    }

    public long getLong(String property) {
        Object value = get(property);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String property) {
        Object value = get(property);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    /** The same row read under "property."; null where its id is null. */
    public DynamicObject getDynamicObject(String property) {
        String path = prefix + property + ".";
        return values.get(column(path + "id")) == null ? null : new DynamicObject(entity, values, path);
    }

    public void set(String property, Object value) {
        values.put(column(prefix + property), value);
    }

    @Override
    public String toString() {
        return entity + values;
    }
}
