/*
 * Gives each adjustment-record state its stored text code. USING is its only value, and
 * AdjustUtil's state filter reads that code.
 */
package kd.epm.eb.common.enums;

/**
 * 调整分解记录的状态，存于state
 */
public enum StateEnum {
    /** 使用中 */
    USING("USING");

    private final String number;

    StateEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
