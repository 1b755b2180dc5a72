/*
 * Serves one report to style controls: its model, page members, row and column dimensions with
 * their member entries, its areas and a one-sheet book. The constructor works out the value area's
 * bounds from the dimension and member counts. The row and column lookups turn sheet coordinates
 * into entry indexes against those bounds.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.Sheet;

/**
 * 报表的表单：一页，列维度占表头行，行维度占表头列，其后为每行、每列成员的数值区
 */
public class EbSpreadManager implements IEbSpreadManager {

    private final Long modelId;
    private final Map<String, PageViewDimMember> pageViewDims;
    private final List<String> rowpartitionDims;
    private final List<List<CellDimMember>> rowpartitionDimMems;
    private final List<String> colpartitionDims;
    private final List<List<CellDimMember>> colpartitionDimMems;
    private final List<MultiAreaManager> multiAreaManagers;
    private final ISheet sheet;
    private final IEBook book;

    public EbSpreadManager(Long modelId, Map<String, PageViewDimMember> pageViewDims,
                           List<String> rowpartitionDims, List<List<CellDimMember>> rowpartitionDimMems,
                           List<String> colpartitionDims, List<List<CellDimMember>> colpartitionDimMems,
                           List<MultiAreaManager> multiAreaManagers) {
        this.modelId = modelId;
        this.pageViewDims = pageViewDims;
        this.rowpartitionDims = rowpartitionDims;
        this.rowpartitionDimMems = rowpartitionDimMems;
        this.colpartitionDims = colpartitionDims;
        this.colpartitionDimMems = colpartitionDimMems;
        this.multiAreaManagers = multiAreaManagers;
        // With 2 column dimensions, 1 row dimension, 3 row entries and 4 column entries, the
        // bounds are (2, 1, 2+3-1 = 4, 1+4-1 = 4). The value area therefore spans rows 2 to 4 and
        // columns 1 to 4, after the header rows and columns. With no entries, an end falls one
        // short of its start.
        this.sheet = new Sheet(colpartitionDims.size(), rowpartitionDims.size(),
                colpartitionDims.size() + rowpartitionDimMems.size() - 1, rowpartitionDims.size() + colpartitionDimMems.size() - 1);
        // The book wraps this single sheet, so getEbook and the row and column lookups share the
        // same bounds.
        this.book = new EBook(Collections.singletonList(sheet));
    }

    @Override
    public IBaseEntry getModelobj() {
        // Each call returns a new entry object that carries only the model id.
        return () -> modelId;
    }

    @Override
    public IModelCacheHelper getModelCacheHelper() {
        // The cache helper is fetched on every call rather than held, so the manager keeps only
        // the model id.
        return ModelCacheContext.getOrCreate(modelId);
    }

    @Override
    public Map<String, PageViewDimMember> getPageViewDims() {
        return pageViewDims;
    }

    @Override
    public List<String> getRowpartitionDims() {
        return rowpartitionDims;
    }

    @Override
    public List<List<CellDimMember>> getRowpartitionDimMems() {
        return rowpartitionDimMems;
    }

    @Override
    public List<String> getColpartitionDims() {
        return colpartitionDims;
    }

    @Override
    public List<List<CellDimMember>> getColpartitionDimMems() {
        return colpartitionDimMems;
    }

    @Override
    public Map<String, CellDimMember> getRowpartitionDimMemsByRow(int row) {
        // For example, row 5 with values starting at row 2 reads row entry 3. A header row gives a
        // negative index and therefore an empty map.
        return CellDimMember.byDimension(rowpartitionDims, rowpartitionDimMems, row - sheet.getValueAreaRowStart());
    }

    @Override
    public Map<String, CellDimMember> getColpartitionDimMemsByCol(int col) {
        // Columns are counted from the value area's first column, so a header column maps to an
        // empty result.
        return CellDimMember.byDimension(colpartitionDims, colpartitionDimMems, col - sheet.getValueAreaColStart());
    }

    @Override
    public IEBook getEbook() {
        return book;
    }

    @Override
    public List<MultiAreaManager> getMultiAreaManager() {
        return multiAreaManagers;
    }
}
