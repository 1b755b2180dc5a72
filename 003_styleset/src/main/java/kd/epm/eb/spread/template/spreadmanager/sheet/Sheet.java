/*
 * Fixes a sheet's bounds at construction and fills its whole grid with new cells at once, so
 * getECell never returns null inside the bounds. The max row and column are last indexes, not
 * counts, and ExampleHost.coloredCells loops up to them inclusively.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

public class Sheet implements ISheet {

    private final int valueAreaRowStart;
    private final int valueAreaColStart;
    private final int realMaxRows;
    private final int realMaxCols;
    private final StyleCell[][] cells;

    public Sheet(int valueAreaRowStart, int valueAreaColStart, int realMaxRows, int realMaxCols) {
        this.valueAreaRowStart = valueAreaRowStart;
        this.valueAreaColStart = valueAreaColStart;
        this.realMaxRows = realMaxRows;
        this.realMaxCols = realMaxCols;
        // The plus one makes the max indexes inclusive: realMaxRows 2 and realMaxCols 3 give a 3
        // by 4 grid with rows 0 to 2 and columns 0 to 3.
        this.cells = new StyleCell[realMaxRows + 1][realMaxCols + 1];
        for (int row = 0; row <= realMaxRows; row++) {
            for (int col = 0; col <= realMaxCols; col++) {
                cells[row][col] = new StyleCell();
            }
        }
    }

    @Override
    public int getValueAreaRowStart() {
        return valueAreaRowStart;
    }

    @Override
    public int getValueAreaColStart() {
        return valueAreaColStart;
    }

    @Override
    public int getRealMaxRows() {
        return realMaxRows;
    }

    @Override
    public int getRealMaxCols() {
        return realMaxCols;
    }

    @Override
    public StyleCell getECell(int row, int col) {
        // A row or column past its max, or below zero, throws ArrayIndexOutOfBoundsException
        // rather than returning null.
        return cells[row][col];
    }
}
