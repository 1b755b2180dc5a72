/*
 * Adds a growable list of area styles to the base context. getAreasStyles returns the live list,
 * so callers add to it in place and later readers see every addition in order.
 */
package kd.epm.eb.spread.command.stylecontroller;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * 多区域报表的样式上下文：控制器把区域样式加入其中
 */
public class FixSpreadStyleControlContext extends SpreadStyleControlContext {

    private final List<AreasStyle> areasStyles = new ArrayList<>();

    public FixSpreadStyleControlContext(IEbSpreadManager ebSpreadManager) {
        super(ebSpreadManager);
    }

    public List<AreasStyle> getAreasStyles() {
        return areasStyles;
    }
}
