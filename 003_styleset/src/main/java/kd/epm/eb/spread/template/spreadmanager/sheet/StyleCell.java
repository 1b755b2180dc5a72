package kd.epm.eb.spread.template.spreadmanager.sheet;

/**
 * 带样式的单元格
 */
public class StyleCell {

    private final int row;
    private final int col;
    private String backColor;

    public StyleCell(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
