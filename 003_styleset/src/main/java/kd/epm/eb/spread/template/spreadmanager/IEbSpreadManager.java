package kd.epm.eb.spread.template.spreadmanager;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

/**
 * 报表：体系、页面维度、行列维度及其成员、表单与区域
 */
public interface IEbSpreadManager {

    IBaseEntry getModelobj();

    IModelCacheHelper getModelCacheHelper();

    Map<String, PageViewDimMember> getPageViewDims();

    List<String> getRowpartitionDims();

    List<List<CellDimMember>> getRowpartitionDimMems();

    List<String> getColpartitionDims();

    List<List<CellDimMember>> getColpartitionDimMems();

    /** The row members of a sheet row, by its index in the sheet. */
    Map<String, CellDimMember> getRowpartitionDimMemsByRow(int row);

    /** The column members of a sheet column, by its index in the sheet. */
    Map<String, CellDimMember> getColpartitionDimMemsByCol(int col);

    IEBook getEbook();

    List<MultiAreaManager> getMultiAreaManager();
}
