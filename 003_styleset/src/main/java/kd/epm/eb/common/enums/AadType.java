/*
 * Gives each adjustment-record type the text code kept for it. ADJUST is its only value.
 */
package kd.epm.eb.common.enums;

/**
 * 调整分解记录的类型，存于eb_decomposeadjustsub.type
 */
public enum AadType {
    /** 调整 */
    ADJUST("ADJUST");

    private final String number;

    AadType(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
