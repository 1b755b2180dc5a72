/*
 * An immutable rectangle in sheet coordinates, with x for columns and y for rows and both ends
 * included. MultiAreaManager turns it into a Sheet, passing y before x.
 */
package kd.epm.eb.common.utils;

/**
 * 区域范围：列(x)与行(y)的起止，均含
 */
public class RangeModel {

    private final int xStart;
    private final int yStart;
    private final int xEnd;
    private final int yEnd;

    /**
     * Arguments come column first: xStart, yStart, then xEnd, yEnd.
     */
    public RangeModel(int xStart, int yStart, int xEnd, int yEnd) {
        this.xStart = xStart;
        this.yStart = yStart;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
    }

    public int getXStart() {
        return xStart;
    }

    public int getYStart() {
        return yStart;
    }

    public int getXEnd() {
        return xEnd;
    }

    public int getYEnd() {
        return yEnd;
    }
}
