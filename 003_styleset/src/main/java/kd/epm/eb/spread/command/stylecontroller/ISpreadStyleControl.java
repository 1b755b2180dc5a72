/*
 * A style control has two entry points: control for the plain context, and controlFix for the
 * multi-area context with its area-style list.
 */
package kd.epm.eb.spread.command.stylecontroller;

/**
 * 报表样式控制
 */
public interface ISpreadStyleControl {

    void control(SpreadStyleControlContext styleControlContext);

    void controlFix(FixSpreadStyleControlContext fixSpreadStyleControlContext);
}
