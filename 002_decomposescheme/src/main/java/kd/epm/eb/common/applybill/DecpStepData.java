/*
 * One decomposition step: a fixed number and name plus a row list. Callers add rows directly to
 * the list that getRowDataList returns.
 */
package kd.epm.eb.common.applybill;

import java.util.ArrayList;
import java.util.List;

/**
 * 分解步骤：编码、名称及其行
 */
public class DecpStepData {

    private final String name;
    private final String number;
    private final List<DecpRowData> rowDataList = new ArrayList<>();

    /**
     * The name comes before the number, the reverse of the order the import sheet shows them.
     */
    public DecpStepData(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public List<DecpRowData> getRowDataList() {
        return rowDataList;
    }
}
