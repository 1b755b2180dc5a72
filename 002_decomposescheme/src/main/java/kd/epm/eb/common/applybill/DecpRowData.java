/*
 * A mutable bean for one row of a decomposition step: the order org, the decomposition org, the
 * charge persons and whether another step follows. Its field names match the keys of the saved
 * rowsdata JSON that the import test compares, e.g. {"orderOrgId":103,"decpOrgId":104,...}.
 */
package kd.epm.eb.common.applybill;

import java.util.List;

/**
 * 分解步骤的一行：下达组织、分解组织、分解负责人、是否有下一步分解
 */
public class DecpRowData {

    private Long orderOrgId;
    private Long decpOrgId;
    /**
     * User ids in the order the import cell lists them, e.g. "u01,,u02" saved as [9001,9002]. Null
     * until set.
     */
    private List<Long> chargePersonsId;
    /**
     * Unlike the ids, this field defaults to false rather than null.
     */
    private boolean hasNextStep;

    public Long getOrderOrgId() {
        return orderOrgId;
    }

    public void setOrderOrgId(Long orderOrgId) {
        this.orderOrgId = orderOrgId;
    }

    public Long getDecpOrgId() {
        return decpOrgId;
    }

    public void setDecpOrgId(Long decpOrgId) {
        this.decpOrgId = decpOrgId;
    }

    public List<Long> getChargePersonsId() {
        return chargePersonsId;
    }

    public void setChargePersonsId(List<Long> chargePersonsId) {
        this.chargePersonsId = chargePersonsId;
    }

    public boolean isHasNextStep() {
        return hasNextStep;
    }

    public void setHasNextStep(boolean hasNextStep) {
        this.hasNextStep = hasNextStep;
    }
}
