/*
 * Holds one area's sheet, which MultiAreaManager builds from the area's range in its constructor.
 */
package kd.epm.eb.spread.template.afix.multimanager;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * 区域的数据：其单元格所在的表单页
 */
public class AreaData {

    private final ISheet dataSheet;

    public AreaData(ISheet dataSheet) {
        this.dataSheet = dataSheet;
    }

    public ISheet getDataSheet() {
        return dataSheet;
    }
}
