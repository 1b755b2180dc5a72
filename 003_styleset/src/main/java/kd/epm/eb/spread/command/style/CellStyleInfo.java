/*
 * A mutable style holder that carries only the background colour, which is null until set.
 */
package kd.epm.eb.spread.command.style;

public class CellStyleInfo {

    /** 背景色 */
    private String bkc;

    public String getBkc() {
        return bkc;
    }

    public void setBkc(String bkc) {
        this.bkc = bkc;
    }
}
