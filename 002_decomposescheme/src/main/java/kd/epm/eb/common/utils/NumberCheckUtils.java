package kd.epm.eb.common.utils;

import kd.bos.dataentity.resource.ResManager;

public class NumberCheckUtils {

    /** The message when the code breaks the rule: letters, digits, '_', '-' and '.', at most 50; empty otherwise. */
    public static String checkNumberRule(String number) {
        if (number.length() > 50 || !number.matches("[A-Za-z0-9_.\\-]+")) {
            return ResManager.loadKDString("编码只能由字母、数字、下划线、中划线和点组成，且长度不超过50", "NumberCheckUtils_0",
                    "epm-eb-common", new Object[0]);
        }
        return "";
    }
}
