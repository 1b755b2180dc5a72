/*
 * Parses a value's text as a Long, and passes null through unchanged.
 */
package kd.epm.eb.common.utils.base;

public class ObjUtils {

    public static Long getLong(Object value) {
        return value == null ? null : Long.valueOf(value.toString());
    }
}
