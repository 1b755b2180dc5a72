/*
 * An immutable cell block given by its top-left row and column and its size, not its end. For
 * example, (2, 1, 3, 4) covers rows 2 to 4 and columns 1 to 4.
 */
package kd.epm.eb.spread.command.rangedefined;

/**
 * 单元格区域：起始行、列及行数、列数
 */
public class CellArea {

    private final int row;
    private final int col;
    private final int rowCount;
    private final int colCount;

    public CellArea(int row, int col, int rowCount, int colCount) {
        this.row = row;
        this.col = col;
        this.rowCount = rowCount;
        this.colCount = colCount;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColCount() {
        return colCount;
    }
}
