/*
 * A workbook read as its number of sheets and one sheet per index.
 */
package kd.epm.eb.spread.template.spreadmanager.book;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

public interface IEBook {

    int getSheetCount();

    ISheet getSheet(int index);
}
