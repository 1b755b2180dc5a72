/*
 * Holds a report's sheets in the order given and returns them by zero-based index; the list passed
 * in is stored as is, not copied, so later changes to it show through.
 */
package kd.epm.eb.spread.template.spreadmanager.book;

import java.util.List;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

public class EBook implements IEBook {

    private final List<ISheet> sheets;

    public EBook(List<ISheet> sheets) {
        this.sheets = sheets;
    }

    @Override
    public int getSheetCount() {
        return sheets.size();
    }

    @Override
    public ISheet getSheet(int index) {
        return sheets.get(index);
    }
}
