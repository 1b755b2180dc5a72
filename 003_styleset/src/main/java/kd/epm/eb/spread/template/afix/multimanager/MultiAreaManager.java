/*
 * Describes one area of a multi-area report: its row and column dimensions, the members of each
 * value row and column, its range and a value start point. The range also becomes the area's
 * Sheet, made once in the constructor. The by-row and by-column lookups take offsets from the
 * first value row or column, whereas EbSpreadManager's lookups take sheet coordinates.
 */
package kd.epm.eb.spread.template.afix.multimanager;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.sheet.Sheet;

/**
 * 多区域报表的一个区域：范围、数值区起点("x:y"，相对范围起点)及其行、列维度成员
 */
public class MultiAreaManager {

    private final List<String> rowpartitionDims;
    private final List<List<CellDimMember>> rowpartitionDimMems;
    private final List<String> colpartitionDims;
    private final List<List<CellDimMember>> colpartitionDimMems;
    private final RangeModel areaRange;
    /**
     * Stored as text and never parsed here.
     */
    private final String startpoint;
    private final AreaData data;

    public MultiAreaManager(List<String> rowpartitionDims, List<List<CellDimMember>> rowpartitionDimMems,
                            List<String> colpartitionDims, List<List<CellDimMember>> colpartitionDimMems,
                            RangeModel areaRange, String startpoint) {
        this.rowpartitionDims = rowpartitionDims;
        this.rowpartitionDimMems = rowpartitionDimMems;
        this.colpartitionDims = colpartitionDims;
        this.colpartitionDimMems = colpartitionDimMems;
        this.areaRange = areaRange;
        this.startpoint = startpoint;
        // The range is passed y before x, the same row-then-column order EbSpreadManager uses for
        // its Sheet. For example, x 1..4 and y 2..6 become Sheet(2, 1, 6, 4).
        this.data = new AreaData(new Sheet(areaRange.getYStart(), areaRange.getXStart(), areaRange.getYEnd(), areaRange.getXEnd()));
    }

    public List<String> getRowpartitionDims() {
        return rowpartitionDims;
    }

    public List<List<CellDimMember>> getRowpartitionDimMems() {
        return rowpartitionDimMems;
    }

    public List<String> getColpartitionDims() {
        return colpartitionDims;
    }

    public List<List<CellDimMember>> getColpartitionDimMems() {
        return colpartitionDimMems;
    }

    public RangeModel getAreaRange() {
        return areaRange;
    }

    public String getStartpoint() {
        return startpoint;
    }

    public AreaData getData() {
        return data;
    }

    /** The row members of the value row at this offset from the area's first value row. */
    public Map<String, CellDimMember> getRowpartitionDimMemsByRow(int offset) {
        // An offset before the first entry or past the last returns an empty map rather than
        // throwing.
        return CellDimMember.byDimension(rowpartitionDims, rowpartitionDimMems, offset);
    }

    /**
     * Works like the row lookup, with the offset counted from the area's first value column.
     */
    public Map<String, CellDimMember> getColpartitionDimMemsByCol(int offset) {
        return CellDimMember.byDimension(colpartitionDims, colpartitionDimMems, offset);
    }
}
