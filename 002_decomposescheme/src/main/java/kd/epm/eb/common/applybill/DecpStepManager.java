/*
 * Holds a scheme's steps in insertion order, which is also their order in the saved stepDataList
 * JSON.
 */
package kd.epm.eb.common.applybill;

import java.util.ArrayList;
import java.util.List;

/**
 * 分解方案的步骤，按顺序；以JSON存于方案的rowsdata
 */
public class DecpStepManager {

    private final List<DecpStepData> stepDataList = new ArrayList<>();

    public void addStepData(DecpStepData stepData) {
        stepDataList.add(stepData);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the steps added so far.
     */
    public DecpStepData getStepDataByIndex(int index) {
        return stepDataList.get(index);
    }

    public List<DecpStepData> getStepDataList() {
        return stepDataList;
    }
}
