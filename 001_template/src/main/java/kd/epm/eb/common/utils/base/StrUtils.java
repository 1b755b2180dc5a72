package kd.epm.eb.common.utils.base;

public class StrUtils {

    /** Fills each {} in turn with the next argument. */
    public static String format(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder(pattern);
        for (Object arg : args) {
            int index = sb.indexOf("{}");
            sb.replace(index, index + 2, String.valueOf(arg));
        }
        return sb.toString();
    }
}
