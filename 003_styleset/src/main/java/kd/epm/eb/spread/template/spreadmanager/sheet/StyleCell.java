/*
 * A cell's background colour as text; it is null until set, and coloredCells skips such cells.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

/**
 * 带样式的单元格
 */
public class StyleCell {

    private String backColor;

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
