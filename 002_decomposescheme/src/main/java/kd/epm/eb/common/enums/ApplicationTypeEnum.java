/*
 * Gives each application type the text code stored for it. BGMD is its only value.
 */
package kd.epm.eb.common.enums;

/**
 * 体系的应用类型，存于体系的reporttype
 */
public enum ApplicationTypeEnum {
    /** 预算 */
    BGMD("BGMD");

    private final String index;

    ApplicationTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
