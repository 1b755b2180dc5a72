/*
 * Member ranges, each with the int index that ModelCacheHelper.getMember compares; only ALL, 10,
 * is defined.
 */
package kd.epm.eb.common.enums;

/**
 * 成员范围
 */
public enum RangeEnum {
    /** 成员及其所有下级 */
    ALL(10);

    private final int index;

    RangeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
