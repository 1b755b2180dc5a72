/*
 * Preset dimensions whose number is the constant's own name, e.g. Entity.
 */
package kd.epm.eb.common.enums;

/**
 * 系统预置维度
 */
public enum SysDimensionEnum {
    Entity, Account, BudgetPeriod, Version, AuditTrail, Currency, DataType;

    public String getNumber() {
        return name();
    }
}
