package kd.epm.eb.common.utils;

public class ConvertUtils {

    /** The number in the text, or null where it holds none. */
    public static Long toLong(String value) {
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
