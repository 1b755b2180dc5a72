/*
 * Highlights spreadsheet cells whose dimension combination matches an active adjustment record by
 * giving them the background #DEE6FC. Both entry points first resolve member ids for the fixed
 * system dimensions from the page, row and column members. They then query the adjustment entity
 * with those ids to get stored hash codes and dimension JSON, and walk the cells. Each cell's map
 * starts from the page-view members, is overlaid by row members and then column members, and is
 * compared by hash and then by JSON. The book path paints sheet cells directly; the fix path
 * collects coordinates per area and appends one area style to the context.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.AadType;
import kd.epm.eb.common.enums.StateEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.common.utils.adjustdecompose.AdjustUtil;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.command.stylecontroller.FixSpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

import org.apache.commons.collections.CollectionUtils;

/**
 * 单元格标记已调整数据
 */
public class CellMarkerForAdjustDataColorController implements ISpreadStyleControl {

    /**
     * Adjustment entity queried for the stored hashcode and dimensionjson of each adjusted
     * combination.
     */
    private static final String BASE_ID = "eb_decomposeadjust";

    /**
     * Sub-entry name, joined with ".type" to filter adjustment records by the type of their
     * sub-entry.
     */
    private static final String BASE_SUB_ID = "eb_decomposeadjustsub";

    /**
     * Only these seven system dimensions narrow the database query; other dimensions get no filter
     * there and are matched only through the per-cell hash and JSON comparison.
     */
    private static final List<String> FIX_DIMEN_KEYS = Arrays.asList(SysDimensionEnum.Entity.getNumber(), SysDimensionEnum.Account.getNumber(),
            SysDimensionEnum.BudgetPeriod.getNumber(), SysDimensionEnum.Version.getNumber(),
            SysDimensionEnum.AuditTrail.getNumber(), SysDimensionEnum.Currency.getNumber(), SysDimensionEnum.DataType.getNumber());

    @Override
    public void control(SpreadStyleControlContext styleControlContext) {
        IEbSpreadManager ebSpreadManager = styleControlContext.getEbSpreadManager();
        // Delegates to the book-wide path, which paints matches directly on every sheet of the
        // book.
        setAlreadyAdjustCellStyle(ebSpreadManager);
    }

    @Override
    public void controlFix(FixSpreadStyleControlContext fixSpreadStyleControlContext) {
        // Area-based variant: matches are handed back as style areas on the context instead of
        // being painted onto cells.
        setAlreadyAdjustCellStyleFix(fixSpreadStyleControlContext);
    }

    private void setAlreadyAdjustCellStyleFix(FixSpreadStyleControlContext fixSpreadStyleControlContext) {
        IEbSpreadManager ebSpreadManager = fixSpreadStyleControlContext.getEbSpreadManager();
        if (ebSpreadManager == null) {
            return;
        }

        List<MultiAreaManager> areaManagers = ebSpreadManager.getMultiAreaManager();
        if (areaManagers == null || areaManagers.size() == 0) {
            return;
        }

        // Member ids and the query are rebuilt per area because each area carries its own row and
        // column partition members, so one area's ids never widen another area's filter.
        for (MultiAreaManager multiAreaManager : areaManagers) {

            IBaseEntry modelobj = ebSpreadManager.getModelobj();
            Long modelId = modelobj.getId();
            // 加载固定维度的成员ID
            Map<String, List<Long>> dimenMemberIds = loadFixDimenMemberIds(modelId, ebSpreadManager.getPageViewDims(),
                    multiAreaManager.getRowpartitionDimMems(), multiAreaManager.getRowpartitionDims(),
                    multiAreaManager.getColpartitionDimMems(), multiAreaManager.getColpartitionDims());
            ISheet sheet = multiAreaManager.getData().getDataSheet();

            RangeModel areaRange = multiAreaManager.getAreaRange();
            String startpoint = multiAreaManager.getStartpoint();
            // Passing the area range switches dealAdjustCellStyle into collecting mode, where it
            // returns coordinates instead of painting and the row and column lookups receive
            // indexes relative to the area start.
            List<Integer[]> adjustIndexs = dealAdjustCellStyle(ebSpreadManager, multiAreaManager::getRowpartitionDimMemsByRow, multiAreaManager::getColpartitionDimMemsByCol, modelId, dimenMemberIds, sheet, areaRange, startpoint);
            // 设置单元格样式
            setCellStyles(fixSpreadStyleControlContext, adjustIndexs);
        }

    }

    private void setCellStyles(FixSpreadStyleControlContext fixSpreadStyleControlContext, List<Integer[]> adjustIndexs) {
        List<AreasStyle> styles = fixSpreadStyleControlContext.getAreasStyles();
        List<CellArea> cellAreaList = new ArrayList<>(16);
        // rowIndex and colIndex name the two positions of each coordinate pair, [row, column].
        int rowIndex = 0;
        int colIndex = 1;
        for (Integer[] arr : adjustIndexs) {
            // Entries that do not have exactly two elements are dropped; each kept pair becomes a
            // one-by-one cell area.
            if (arr != null && arr.length == 2) {
                CellArea cellArea = new CellArea(arr[rowIndex], arr[colIndex], 1, 1);
                cellAreaList.add(cellArea);
            }
        }

        // When nothing matched, no style is added and the context's style list is left unchanged.
        if (CollectionUtils.isEmpty(cellAreaList)) {
            return;
        }
        CellStyleInfo cellStyleInfo = new CellStyleInfo();
        cellStyleInfo.setBkc("#DEE6FC");
        // All matched cells share one style object in a single AreasStyle appended to the
        // context's list.
        AreasStyle areasStyle = new AreasStyle(cellAreaList, cellStyleInfo);
        styles.add(areasStyle);
    }

    /**
     * Scans the cell range and returns matched coordinates in area mode, or paints matches and
     * returns an empty list when areaRange is null.
     */
    private List<Integer[]> dealAdjustCellStyle(IEbSpreadManager ebSpreadManager, Function<Integer, Map<String, CellDimMember>> rowFunction,
                                     Function<Integer, Map<String, CellDimMember>> colFunction,
                                     Long modelId, Map<String, List<Long>> dimenMemberIds,
                                     ISheet sheet, RangeModel areaRange, String startpoint) {

        // An empty result means no active adjustment uses these fixed members, so no cell can
        // match and the scan is skipped.
        DynamicObjectCollection collection = loadDimensHashCode(modelId, dimenMemberIds);
        if (CollectionUtils.isEmpty(collection)) {
            return Collections.emptyList();

        }

        // Distinct hash codes serve as a cheap prefilter; the JSON strings collected next confirm
        // a match, since different maps can share a hash.
        List<Integer> hashCodes = new ArrayList<>(collection.stream()
                .map(collect -> collect.getInt("hashcode")).collect(Collectors.toSet()));
        if (CollectionUtils.isEmpty(hashCodes)) {
            return Collections.emptyList();

        }
        List<String> dimens = new ArrayList<>(collection.stream()
                .map(collect -> collect.getString("dimensionjson")).collect(Collectors.toSet()));

        // 当前上下文维度
        Map<String, String> dimensionMap = new HashMap<>(16);
        Map<String, PageViewDimMember> pageViewDims = ebSpreadManager.getPageViewDims();
        pageViewDims.forEach((key, member) -> {
            dimensionMap.put(key, member.getNumber());
        });

        // 开始行、结束行、开始列、结束列
        int colStart, realMaxCols, rowStart, realMaxRows;
        int size = 2;
        // Without a range the scan covers the sheet's value area up to its real maximum row and
        // column, both bounds inclusive.
        if (areaRange == null) {
            colStart = sheet.getValueAreaColStart();
            realMaxCols = sheet.getRealMaxCols();
            rowStart = sheet.getValueAreaRowStart();
            realMaxRows = sheet.getRealMaxRows();
        } else {
            int pointStartY = 0;
            int pointStartX = 0;
            // startpoint is read as "x:y"; for example "2:3" gives pointStartX 2 and pointStartY
            // 3, so with an area YStart of 0 the scan begins at row 3. Without exactly one colon
            // both offsets stay 0, and a non-numeric part makes parseInt throw
            // NumberFormatException.
            String[] split = startpoint.split(":");
            if (split != null && split.length == size) {
                pointStartX = Integer.parseInt(split[0]);
                pointStartY = Integer.parseInt(split[1]);
            }

            // The offsets shift only the start bounds; the end bounds are taken from the area
            // range as they are.
            rowStart = areaRange.getYStart() + pointStartY;
            realMaxRows = areaRange.getYEnd();
            colStart = areaRange.getXStart() + pointStartX;
            realMaxCols = areaRange.getXEnd();
        }

        List<Integer[]> list = new ArrayList<>(16);
        for (int i = rowStart; i <= realMaxRows; i++) {
            // In book mode the lookup gets the absolute sheet row; in area mode it gets the row
            // relative to rowStart, so the first scanned row is index 0.
            int realRowIndex = areaRange == null ? i : (i - rowStart);
            Map<String, CellDimMember> dimMemsByRow = rowFunction.apply(realRowIndex);
            // A fresh copy per row lets row members override page members without changing
            // dimensionMap for later rows.
            Map<String, String> dimensionsByRow = new HashMap<String, String>(16) {{
                putAll(dimensionMap);
            }};
            if (dimMemsByRow != null && dimMemsByRow.size() > 0) {
                // Null members are skipped, so the page-view value for that dimension stays in
                // place.
                dimMemsByRow.forEach((key, member) -> {
                    if (member != null) {
                        dimensionsByRow.put(key, member.getDimMemberNumber());
                    }
                });
            }

            for (int j = colStart; j <= realMaxCols; j++) {
                int realColIndex = areaRange == null ? j : (j - colStart);
                Map<String, CellDimMember> memsByCol = colFunction.apply(realColIndex);
                // Copied again for each column, so column members override row and page members
                // for this cell only.
                Map<String, String> dimensionsByCol = new HashMap<String, String>(16) {{
                    putAll(dimensionsByRow);
                }};
                if (memsByCol != null && memsByCol.size() > 0) {
                    memsByCol.forEach((key, member) -> {
                        if (member != null) {
                            dimensionsByCol.put(key, member.getDimMemberNumber());
                        }
                    });
                }
                // The map is reduced by AdjustUtil before hashing; both the hash and the JSON are
                // computed from this reduced map.
                Map<String, String> dimensionMapTmp = AdjustUtil.removeUserdefinedNoneDimens(dimensionsByCol, ebSpreadManager.getModelCacheHelper());
                // Map.hashCode sums the hashes of its entries, so it does not depend on insertion
                // order; {A=x, B=y} and {B=y, A=x} give the same value.
                int cellHashCode = dimensionMapTmp.hashCode();
                // hashCodes and dimens are lists, so each contains check scans the whole list for
                // every cell.
                if (hashCodes.contains(cellHashCode)) {
                    String jsonString = AdjustUtil.toJsonString(dimensionMapTmp);
                    if (dimens.contains(jsonString)) {
                        // 单元格已调整 标记
                        if (areaRange == null) {
                            // Book mode paints the cell directly and adds nothing to the returned
                            // list, so the list stays empty.
                            StyleCell styleCell = (StyleCell) sheet.getECell(i, j);
                            styleCell.setBackColor("#DEE6FC");
                        } else {
                            // Area mode records absolute sheet coordinates (i, j) for
                            // setCellStyles.
                            list.add(new Integer[]{i, j});
                        }
                        // 清除
                        dimensionMapTmp.clear();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 设置reportLayout对应样式
     *
     * @param ebSpreadManager
     */
    public void setAlreadyAdjustCellStyle(IEbSpreadManager ebSpreadManager ) {
        if (ebSpreadManager == null) {
            return;
        }

        IBaseEntry modelobj = ebSpreadManager.getModelobj();
        Long modelId = modelobj.getId();
        // 加载固定维度的成员ID
        Map<String, List<Long>> dimenMemberIds = loadFixDimenMemberIds(modelId, ebSpreadManager.getPageViewDims(),
                ebSpreadManager.getRowpartitionDimMems(), ebSpreadManager.getRowpartitionDims(),
                ebSpreadManager.getColpartitionDimMems(), ebSpreadManager.getColpartitionDims());
        IEBook ieBook = ebSpreadManager.getEbook();
        // A missing book, or a book with no sheets, returns before any adjustment query runs.
        if(ieBook == null || ieBook.getSheetCount() == 0) return;

        for (int i = 0; i < ieBook.getSheetCount(); i++) {
            ISheet sheet = ieBook.getSheet(i);

            // A null range and startpoint select painting mode, so the returned list is ignored;
            // startpoint is parsed only when a range is given. The query runs again for each sheet
            // with the same member ids.
            dealAdjustCellStyle(ebSpreadManager,ebSpreadManager::getRowpartitionDimMemsByRow,
                    ebSpreadManager::getColpartitionDimMemsByCol,modelId, dimenMemberIds, sheet, null, null);
        }
    }

    private DynamicObjectCollection loadDimensHashCode(Long modelId, Map<String, List<Long>> dimenMemberIds) {

        // Base filters: the model, adjustment sub-entries of type ADJUST, and records in USING
        // state.
        List<QFilter> list = new ArrayList<QFilter>(16) {{
            add(new QFilter("model", "=", modelId));
            add(new QFilter(String.join(".", BASE_SUB_ID, "type"), "=", AadType.ADJUST.getNumber()));
            add(AdjustUtil.getStateFilter(StateEnum.USING));
        }};

        Iterator<Map.Entry<String, List<Long>>> iterator = dimenMemberIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<Long>> next = iterator.next();
            String key = next.getKey();
            List<Long> value = next.getValue();
            // Each dimension number, lower-cased, is used as the field name. A single id gives
            // "key = id"; otherwise "in" is used, and because putMemberIds never stores an empty
            // list, that branch always has at least two ids.
            if (value.size() == 1) {
                list.add(new QFilter(key.toLowerCase(), "=", value.get(0)));
            } else {
                list.add(new QFilter(key.toLowerCase(), "in", value));
            }
        }

        QFilter[] qFilters = list.toArray(new QFilter[list.size()]);
        // Only the hashcode and dimensionjson columns are read from the matching records.
        return QueryServiceHelper.query(BASE_ID,
                "hashcode,dimensionjson", qFilters);
    }

    private Map<String, List<Long>> loadFixDimenMemberIds(Long modelId, Map<String, PageViewDimMember> pageViewDims,
                                                          List<List<CellDimMember>> rowpartitionDimMems, List<String> rowpartitionDims,
                                                          List<List<CellDimMember>> colpartitionDimMems, List<String> colpartitionDims) {
        // Members are resolved through the model cache by dimension number and member number.
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        Map<String, List<Long>> memberIds = new HashMap<>(16);
        Iterator<Map.Entry<String, PageViewDimMember>> iterator = pageViewDims.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PageViewDimMember> next = iterator.next();
            String key = next.getKey();
            // Dimensions outside FIX_DIMEN_KEYS are skipped, as are members the cache cannot
            // resolve, so such a dimension may be absent from the map and then adds no filter.
            if (!FIX_DIMEN_KEYS.contains(key)) {
                continue;
            }

            PageViewDimMember pageViewDimMember = next.getValue();
            String number = pageViewDimMember.getNumber();
            Member member = modelCacheHelper.getMember(key, number);
            if (member == null) {
                continue;
            }
            Long memberId = member.getId();
            putMemberIds(memberIds, key, memberId);
        }
        // 行、列
        // 行
        List<String> checkRepeat = new ArrayList<>(16);
        loadDimenMemberIds(rowpartitionDimMems, rowpartitionDims, modelCacheHelper, memberIds, checkRepeat);
        // 列
        loadDimenMemberIds(colpartitionDimMems, colpartitionDims, modelCacheHelper, memberIds, checkRepeat);
        checkRepeat.clear();
        return memberIds;
    }

    /**
     * 加载维度成员ID
     *
     * @param colpartitionDimMems
     * @param colpartitionDims
     * @param modelCacheHelper
     * @param memberIds
     * @param checkRepeat
     */
    private void loadDimenMemberIds(List<List<CellDimMember>> colpartitionDimMems, List<String> colpartitionDims,
                                    IModelCacheHelper modelCacheHelper, Map<String, List<Long>> memberIds, List<String> checkRepeat) {
        // Each inner list holds one row's or column's members, aligned by position with the
        // dimension list: the member at index k belongs to dims.get(k).
        for (List<CellDimMember> cellDimMembers : colpartitionDimMems) {
            if (CollectionUtils.isEmpty(cellDimMembers)) {
                continue;
            }
            int index = 0;
            for (CellDimMember cellDimMember : cellDimMembers) {
                // index advances even for skipped members so that later members stay aligned with
                // their dimension; members beyond the end of the dimension list are ignored.
                if (cellDimMember == null || index >= colpartitionDims.size()) {
                    index++;
                    continue;
                }
                String key = colpartitionDims.get(index++);
                if (!FIX_DIMEN_KEYS.contains(key)) {
                    continue;
                }
                if (cellDimMember == null) {
                    return;
                }
                String dimMemberNumber = cellDimMember.getDimMemberNumber();
                // For example, key Account and member number 1001 give "Account - 1001" as the
                // dedupe key.
                String join = String.join(" - ", key, dimMemberNumber);
                if (checkRepeat.contains(join)) {
                    continue;
                }
                Member member = modelCacheHelper.getMember(key, dimMemberNumber);
                if (member == null) {
                    continue;
                }
                Long memberId = member.getId();
                putMemberIds(memberIds, key, memberId);
                // The pair is recorded only after a successful lookup, so an unresolved member is
                // looked up again if it appears later.
                checkRepeat.add(join);
            }
        }
    }

    /**
     * Get-or-create: a new list is stored in the map only when it receives its first id, so stored
     * lists are never empty, and a repeated id is ignored.
     */
    private void putMemberIds(Map<String, List<Long>> memberIds, String key, Long memberId) {
        List<Long> ids = memberIds.get(key);
        if (ids == null) {
            ids = new ArrayList<>(16);
        }
        boolean contains = ids.contains(memberId);
        if (!contains) {
            ids.add(memberId);
            memberIds.put(key, ids);
        }
    }
}
