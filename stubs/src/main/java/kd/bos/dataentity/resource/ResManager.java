// Stand-in for the host platform: gives back the text it is handed, with %1, %2 ... filled.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String system, Object... params) {
        return text;
    }

    public static String loadResFormat(String text, String resourceId, String system, Object... params) {
        for (int i = params.length; i > 0; i--) {
            text = text.replace("%" + i, String.valueOf(params[i - 1]));
        }
        return text;
    }
}
