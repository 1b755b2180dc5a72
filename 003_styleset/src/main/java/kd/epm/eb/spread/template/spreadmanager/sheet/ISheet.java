/*
 * One sheet: where its value area starts, its inclusive last row and column, and the styled cell
 * at a position.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

/**
 * 表单页：数值区从表头行、列之后开始，最大行、列为含在内的最后下标
 */
public interface ISheet {

    int getValueAreaRowStart();

    int getValueAreaColStart();

    int getRealMaxRows();

    int getRealMaxCols();

    StyleCell getECell(int row, int col);
}
