/*
 * Pairs one style with the cell areas it applies to, so a single style can cover several separate
 * blocks.
 */
package kd.epm.eb.spread.command.style;

import java.util.List;

import kd.epm.eb.spread.command.rangedefined.CellArea;

/**
 * 一组区域的样式
 */
public class AreasStyle {

    private final List<CellArea> areas;
    private final CellStyleInfo style;

    public AreasStyle(List<CellArea> areas, CellStyleInfo style) {
        this.areas = areas;
        this.style = style;
    }

    public List<CellArea> getAreas() {
        return areas;
    }

    public CellStyleInfo getStyle() {
        return style;
    }
}
