/*
 * Treats any non-null member number starting with $ as a variable. The dimension argument is not
 * consulted.
 */
package kd.epm.eb.spread.utils.ReportVar;

/**
 * 报表变量：模板中以$开头引用的成员编码
 */
public class TemplateVarCommonUtil {

    public static boolean checkIsVar(String memberNumber, String dimNumber) {
        return memberNumber != null && memberNumber.startsWith("$");
    }
}
