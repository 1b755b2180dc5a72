/*
 * Imports decomposition schemes from uploaded Excel workbooks and can hand out a localized blank
 * template. upload and afterRemove keep a JSON list of uploaded file URLs in the page cache under
 * "file_url". Clicking btnok reads that list and fetches each file from the temp-file cache. It
 * parses the first sheet into a new eb_decomposescheme object: header fields come from the
 * SCHEME_HEAD block, and step rows from the SCHEME_STEPS block, where each step ends at
 * SCHEME_STEPEND. It then saves the object. Errors are collected per file, so one bad file does
 * not stop the others, and the dialog closes only if every file imported.
 */
package kd.epm.eb.formplugin.decomposescheme;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.applybill.DecpRowData;
import kd.epm.eb.common.applybill.DecpStepData;
import kd.epm.eb.common.applybill.DecpStepManager;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.excel.BgExcelWriter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 分解方案导入.
 */
public class SplitSchemeImport extends AbstractFormPlugin implements UploadListener {

    /**
     * Resource project key passed with every ResManager lookup in this plugin.
     */
    private static final String SYSTEM = "epm-eb-formplugin";

    private static Log log = LogFactory.getLog(SplitSchemeImport.class);
    protected boolean erroFlag = false;


    /**
     * Routes the three button keys to click and registers this plugin as the attachment panel's
     * upload listener, so uploads and removals reach upload and afterRemove.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{
                "btnok",
                "btndownload",
                "btndwntemp"
        });

        AttachmentPanel attach = (AttachmentPanel) this.getControl("attachmentpanelap");
        attach.addUploadListener(this);
    }

    /**
     * Only btnok and btndwntemp have branches here; any other key falls through without action.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button btn = (Button) evt.getSource();
        String key = btn.getKey();
        if ("btnok".equals(key)) {
            // The temp-file cache holds the uploaded files; each URL in the page cache points at
            // one entry by configKey and id.
            TempFileCacheDownloadable fileCache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
            try {

                // The JSON list written by upload; it is null until the first upload.
                String file_url = this.getPageCache().get("file_url");
                if (file_url == null) {
                    // 请先上传导入数据
                    throw new KDBizException(ResManager.loadKDString("请先上传导入数据", "ApproveRelatImport_9",
                            SYSTEM, new Object[0]));
                }
                List<String> urls = SerializationUtils.fromJsonString(file_url, List.class);
                List errorInfo = new ArrayList<String>();
                // An empty list occurs after afterRemove has removed every attachment, because
                // afterRemove writes the list back even when it becomes empty.
                if (urls.isEmpty()) {
                    // 请先上传导入数据
                    throw new KDBizException(ResManager.loadKDString("请先上传导入数据", "ApproveRelatImport_9",
                            SYSTEM, new Object[0]));
                }

                // Each URL's query is split on "&" and then "=". For example,
                // "...?configKey=k1&id=42" gives {configKey=k1, id=42}. Every parameter must
                // contain "=", because p[1] is read.
                for (String url : urls) {
                    String[] reqParams = new URL(url).getQuery().split("&");
                    Map<String, String> map = new HashMap<>(reqParams.length);
                    for (String param : reqParams) {
                        String[] p = param.split("=");
                        map.put(p[0], p[1]);
                    }

                    TempFileCacheDownloadable.Content content = fileCache.get(map.get("configKey"), map.get("id"));
                    InputStream inputStream = content.getInputStream();

                    String fileName = content.getFilename();

                    // try-with-resources closes each file's stream. Any exception from parsing or
                    // validation is recorded as "fileName : message" and the loop continues with
                    // the next file.
                    try (inputStream) {
                        readFile(inputStream);
                    } catch (Exception e) {
                        String message = e.getMessage();
                        errorInfo.add(fileName + " : " + message);
                    }
                }

                // Each file is saved inside readFile as soon as it parses, so files that succeeded
                // stay saved even when others fail; the dialog then stays open to show the
                // failures.
                if (errorInfo.size() > 0) {
                    showErrorInfo(errorInfo);//显示导入失败信息
                } else {//说明导入成功，则完成关闭界面
                    // The parent form receives "ok" only when no file produced an error.
                    this.getView().returnDataToParent("ok");//通知前台导入完成
                    this.getView().close();
                }
            } catch (Exception e) {
                SplitSchemeImport.log.error(e);
                throw new KDBizException(e.getMessage());
            }
        } else if (key.equals("btndwntemp")) {
            dowmTemplate();
        }
    }

    /**
     * Loads the template from the classpath and scans the cells of Sheet1. String cells starting
     * with "SplitSchemeTemplate" are placeholder keys and are overwritten with localized text
     * before the client is told to download the result.
     */
    private void dowmTemplate() {
        BgExcelWriter excelWriter = BgExcelWriter.getInstance().readTemplateByClasspath("SplitScheme/SplitSchemeTemplate.xlsx");

        Workbook workbook = excelWriter.getWorkbook();
        Sheet sheet = workbook.getSheet("Sheet1");
        int lastRowNum = sheet.getLastRowNum();
        for (int rowIndex = 0; rowIndex < lastRowNum; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            short lastCellNum = row.getLastCellNum();
            for (short colIndex = 0; colIndex < lastCellNum; colIndex++) {
                Cell cell = row.getCell(colIndex);
                // getCell returns null for cells never defined in the row, so those are skipped.
                if (cell == null) {
                    continue;
                }
                CellType cellType = cell.getCellType();
                if (cellType == CellType.STRING) {
                    String cellValue = cell.getStringCellValue();
                    // A placeholder key that getString does not know becomes an empty string,
                    // since getString returns "" by default.
                    if (cellValue != null && cellValue.startsWith("SplitSchemeTemplate")) {
                        cellValue = getString(cellValue);
                        cell.setCellValue(cellValue);
                    }
                }

            }
        }


        String fileName = ResManager.loadKDString("分解方案导入模板.xlsx", "SplitSchemeImport_26",
                SYSTEM, new Object[0]);


        // The "download" action makes the client fetch the filled workbook from the URL
        // BgExcelWriter produces.
        String url = excelWriter.getDownloadUrl(fileName);

        ((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).addAction("download", url);
    }

    /**
     * Maps a template placeholder key to its localized text, using the key itself as the resource
     * id. Unknown keys yield "".
     */
    private String getString(String key) {
        String val = "";
        switch (key) {
            case "SplitSchemeTemplate_0":
                // The instructions text explains the SCHEME_HEAD, SCHEME_STEPS and SCHEME_STEPEND
                // markers that readHead and readStepData rely on, so the template and the parser
                // must agree.
                val = ResManager.loadKDString("PS:\n1、红色标识项为必填，不能有空行。\n2、SCHEME_HEAD标识表头数据，SCHEME_STEPS标识开始读取步骤数据，SCHEME_STEPEND标识每个步骤数据的结束，所以不要改动。\n3、导出的方案文件可以作为模板直接进行导入。", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_1":
                val = ResManager.loadKDString("编码", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_2":
                val = ResManager.loadKDString("名称", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_3":
                val = ResManager.loadKDString("体系(编码)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_4":
                val = ResManager.loadKDString("体系(名称)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_5":
                val = ResManager.loadKDString("状态（0表示禁用，1表示启用）", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_6":
                val = ResManager.loadKDString("说明", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_7":
                val = ResManager.loadKDString("业务管控范围(编码)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_8":
                val = ResManager.loadKDString("业务管控范围(名称)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_9":
                val = ResManager.loadKDString("step1(当前单元格填步骤编码)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_10":
                val = ResManager.loadKDString("第一步(当前单元格填步骤名称)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_11":
                val = ResManager.loadKDString("下达组织(编码)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_12":
                val = ResManager.loadKDString("下达组织(名称)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_13":
                val = ResManager.loadKDString("分解组织(编码)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_14":
                val = ResManager.loadKDString("分解组织(名称)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_15":
                val = ResManager.loadKDString("分解负责人(工号)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_16":
                val = ResManager.loadKDString("分解负责人(名称)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_17":
                val = ResManager.loadKDString("有下一步分解(true标识有，false标识没有)", key, SYSTEM, new Object[0]);
                break;
            case "SplitSchemeTemplate_18":
                val = ResManager.loadKDString("第二步", key, SYSTEM, new Object[0]);
                break;
            default:break;
        }
        return val;
    }

    /**
     * 显示错误信息
     */
    private void showErrorInfo(List<String> errorInfo) {
        // Joins the per-file messages one per line to form the detail part of a single message
        // box.
        StringBuilder sb = new StringBuilder();
        for (String mess : errorInfo) {
            sb.append(mess);
            sb.append('\n');
        }

        this.getView().showMessage(ResManager.loadKDString("导入完成，但存在失败的文件",
                "SplitSchemeImport_1", SYSTEM, new Object[0]),
                sb.toString(), MessageTypes.Default);
    }

    /**
     * Only the first sheet is read; the workbook is closed by try-with-resources whether toObj
     * succeeds or throws.
     */
    private void readFile(InputStream inputStream) throws IOException {
        try (XSSFWorkbook workbook = toXsl(inputStream)) {
            XSSFSheet sheet = workbook.getSheetAt(0);
            toObj(sheet);
        }
    }

    /**
     * 转excel对象
     *
     * @param inputStream 文件
     * @return excel对象
     */
    private XSSFWorkbook toXsl(java.io.InputStream inputStream) {
        XSSFWorkbook workbook = null;
        try {
            workbook = new XSSFWorkbook(inputStream);
        } catch (Exception e) {
            log.error(e);
            // 仅支持excel格式的文档
            throw new KDBizException(ResManager.loadKDString("仅支持excel格式的文档", "SplitSchemeImport_2",
                    SYSTEM, new Object[0]));
        }
        return workbook;
    }

    /**
     * The order of steps matters. readHead supplies the model and business-model ids. The business
     * model's view map, keyed by dimension number, gives the Entity view used to look up org
     * members in the model cache. The first step's order org then becomes releaseorg, and the
     * whole step set is stored as JSON in rowsdata before saving. The boolean result is always
     * true and readFile ignores it.
     */
    private boolean toObj(XSSFSheet sheet) {

        DynamicObject dynamicObject = readHead(sheet);
        Long modelId = dynamicObject.getLong("model");
        Long bizCtrlRangeId = dynamicObject.getLong("bizctrlrange");
        Map<String, Long> viewIds = BusinessModelServiceHelper.getViewIds(bizCtrlRangeId);
        Long viewId = viewIds.get(SysDimensionEnum.Entity.getNumber());
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        DecpStepManager stepManager = readStepData(sheet, modelCacheHelper, viewId);
        Long firstStepOrderOrg = checkFirstStepOrderOrg(stepManager);
        dynamicObject.set("releaseorg", firstStepOrderOrg);
        dynamicObject.set("rowsdata", SerializationUtils.toJsonString(stepManager));
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return true;
    }

    /**
     * Every row of the first step must name the same order org. For example, rows with ids 10 and
     * 10 return 10, while rows with 10 and 11 throw.
     */
    private Long checkFirstStepOrderOrg(DecpStepManager stepManager) {
        Long orgId = null;
        DecpStepData stepDataByIndex = stepManager.getStepDataByIndex(0);
        List<DecpRowData> rowDataList = stepDataByIndex.getRowDataList();
        for (DecpRowData rowData : rowDataList) {
            if (orgId == null) {
                orgId = rowData.getOrderOrgId();
            } else if (!orgId.equals(rowData.getOrderOrgId())) {
                //第一个步骤中的下达组织不一致
                throw new KDBizException(ResManager.loadKDString("第一个步骤中的下达组织不一致", "SplitSchemeImport_3",
                        SYSTEM, new Object[0]));
            }
        }
        return orgId;
    }

    /**
     * Reads step blocks starting at the SCHEME_STEPS marker. Each block is: a step code/name row,
     * then a column-title row, then data rows, then a SCHEME_STEPEND row. The SCHEME_STEPEND row
     * then plays the marker's role for the next block. For example, with the marker at row 5, the
     * code/name row is 6, titles are on row 7, data starts at row 8, and an end row at 10 means
     * the next step's code/name row is 11.
     */
    private DecpStepManager readStepData(XSSFSheet sheet, IModelCacheHelper modelCacheHelper, Long viewId) {
        int matchIndex = matchSign(sheet, 0, "SCHEME_STEPS");//匹配步骤
        if (matchIndex == -1) {
            throw new KDBizException(ResManager.loadResFormat("未找到步骤标识：%1", "SplitSchemeImport_4_repair",
                    SYSTEM, new Object[]{"SCHEME_STEPS"}));
        }
        int stepCount = 0;
        //导出文件报表尾部有较多级数的空行，计算导入文件时，当前最后的一行应优先确定为实际最后一行，
        //避免从空行开始读取导致结束标识读不到报错
        int lastRowNum = sheet.getLastRowNum();
        int realLastRowNum = 0;
        // Scans backward over column 0 only, stopping before row 0. A row counts as real if its
        // first cell exists and is not BLANK; a text cell holding only spaces therefore still
        // counts. If nothing qualifies, realLastRowNum stays 0.
        for (int i = lastRowNum; i > 0; i--) {
            XSSFRow row = sheet.getRow(i);
            if (row == null) {
                continue;
            }
            XSSFCell cell = row.getCell(0);
            if (cell == null) {
                continue;
            }
            CellType cellType = cell.getCellType();
            if ((cellType != null) && (cellType != CellType.BLANK)) {
                realLastRowNum = i;
                break;
            }
        }
        DecpStepManager stepManager = new DecpStepManager();
        // The loop continues while the index returned for the previous block lies before the real
        // last row. Non-blank column-0 content after the final SCHEME_STEPEND is therefore read as
        // another step.
        while (matchIndex < realLastRowNum) {
            stepCount++;
            DecpStepData stepData = readStepHead(sheet, matchIndex, stepCount);
            // Moves past the code/name row and the column-title row; readStepRowData adds one more
            // to reach the first data row.
            matchIndex = matchIndex + 2;
            matchIndex = readStepRowData(sheet, stepData, matchIndex, modelCacheHelper, viewId);

            // Fires when a SCHEME_STEPEND row directly follows the column-title row.
            if (stepData.getRowDataList().size() == 0) {//获取步骤1任务数据 数据不能为空
                throw new KDBizException(ResManager.loadResFormat("步骤：%1 数据不能为空",
                        "SplitSchemeImport_5", SYSTEM, new Object[]{stepData.getNumber()}));
            }

            stepManager.addStepData(stepData);
        }
        return stepManager;
    }

    /**
     * Works in two passes. First it parses every data row of the step and gathers all org codes
     * and user numbers into sets. Then it resolves them with one member lookup and one user query
     * for the whole step before building the DecpRowData entries. It returns the SCHEME_STEPEND
     * row index, or lastRowNum + 1 if no end row was found.
     */
    private int readStepRowData(XSSFSheet sheet, DecpStepData stepData, int beginIndex, IModelCacheHelper modelCacheHelper, Long viewId) {
        int lastRowNum = sheet.getLastRowNum();
        beginIndex = beginIndex + 1; //从哪一行开始
        Set<String> orgNumbs = new HashSet<>(16);
        Set<String> userNumbs = new HashSet<>(16);
        List<DecpStepRowData> rowDatas = new ArrayList<>();
        while (beginIndex <= lastRowNum) {
            XSSFRow row = sheet.getRow(beginIndex);
            // The end marker is tested first because isStepEndRow treats a missing row as "not the
            // end". A missing row inside a step is rejected.
            if (isStepEndRow(row)) {
                break;
            } else if (row == null) {
                throw new KDBizException(ResManager.loadResFormat("步骤%1获取到空行", "SplitSchemeImport_6",
                        SYSTEM, new Object[]{stepData.getNumber()}));
            }
            DecpStepRowData decpStepRowData = readStepRowData(row);
            orgNumbs.add(decpStepRowData.getDecpOrgNum());
            orgNumbs.add(decpStepRowData.getOrderOrgNum());
            userNumbs.addAll(decpStepRowData.getUsersNum());
            rowDatas.add(decpStepRowData);
            beginIndex++;

        }

        // Only members found in the Entity view go into the map. Codes not found simply have no
        // entry and are reported in the resolution loop below.
        Map<String, Long> members = modelCacheHelper.getMembers(SysDimensionEnum.Entity.getNumber(), viewId, orgNumbs).stream().
                collect(Collectors.toMap(Member::getNumber, Member::getId));

        // Loads users whose number is in the collected set and keys their ids by number for lookup
        // per row.
        Map<Object, DynamicObject> userObjs = BusinessDataServiceHelper.loadFromCache("bos_user", "id,number", new QFilter[]{new QFilter("number", QCP.in, userNumbs)});

        Map<String, Long> users = new HashMap<>(userObjs.size());
        userObjs.values().forEach(user -> {
            users.put(user.getString("number"), user.getLong("id"));
        });


        // The first org or user code that fails to resolve aborts the whole file. Rows already
        // added to stepData are then discarded with it, because nothing has been saved yet.
        for (DecpStepRowData rowData : rowDatas) {

            Long decpOrgMemberId = members.get(rowData.getDecpOrgNum());
            if (decpOrgMemberId == null) {
                throw new KDBizException(ResManager.loadResFormat("不存在编码为%1的组织成员", "SplitSchemeImport_7",
                        SYSTEM, new Object[]{rowData.getDecpOrgNum()}));
            }

            Long orderOrgMemberId = members.get(rowData.getOrderOrgNum());
            if (orderOrgMemberId == null) {
                throw new KDBizException(ResManager.loadResFormat("不存在编码为%1的组织成员",
                        "SplitSchemeImport_7", SYSTEM, new Object[]{rowData.getOrderOrgNum()}));
            }


            List<String> usersNum = rowData.getUsersNum();
            List<Long> usersId = new ArrayList<>(usersNum.size());
            for (String userNum : usersNum) {
                Long userId = users.get(userNum);
                if (userId == null) {
                    throw new KDBizException(ResManager.loadResFormat("不存在编码为%1的用户",
                            "SplitSchemeImport_8", SYSTEM, new Object[]{userNum}));
                }
                usersId.add(userId);
            }
            DecpRowData decpRowData = new DecpRowData();
            decpRowData.setOrderOrgId(orderOrgMemberId);
            decpRowData.setDecpOrgId(decpOrgMemberId);
            decpRowData.setChargePersonsId(usersId);
            decpRowData.setHasNextStep(rowData.isHasNext());
            stepData.getRowDataList().add(decpRowData);
        }
        return beginIndex;
    }

    /**
     * Compares the trimmed text of column 0 with SCHEME_STEPEND; a missing row or an empty first
     * cell never ends a step.
     */
    private boolean isStepEndRow(XSSFRow row) {
        //判断当前行是否是步骤结束
        if (row == null) {
            return false;
        }

        XSSFCell cell = row.getCell(0);
        String stringCellValue = getStringValue(cell);
        return "SCHEME_STEPEND".equals(stringCellValue);
    }

    /**
     * Reads fixed columns: 0 is the order org code, 2 the decomposition org code, 4 the
     * comma-separated user numbers, and 6 the "has next step" flag. The name columns in between
     * are not read. rowNum is 1-based so messages match what users see in Excel.
     */
    private DecpStepRowData readStepRowData(XSSFRow row) {
        int rowNum = row.getRowNum() + 1;
        XSSFCell cell = row.getCell(0);
        String orderOrgNum = getStringValue(cell);
        if (StringUtils.isEmpty(orderOrgNum)) {
            // 第%1行下达组织编码为空
            throw new KDBizException(ResManager.loadResFormat("第%1行下达组织编码为空",
                    "SplitSchemeImport_9", SYSTEM, new Object[]{rowNum}));
        }

        cell = row.getCell(2);
        String splitOrgNum = getStringValue(cell);
        if (StringUtils.isEmpty(splitOrgNum)) {
            // 第%1行分解组织编码为空
            throw new KDBizException(ResManager.loadResFormat("第%1行分解组织编码为空",
                    "SplitSchemeImport_10", SYSTEM, new Object[]{rowNum}));
        }

        cell = row.getCell(4);
        String userNum = getStringValue(cell);
        List<String> userNums = null;
        if (!StringUtils.isEmpty(userNum)) {
            // Empty pieces are dropped, so "u1,,u2" gives [u1, u2]. The pieces are not trimmed, so
            // "u1, u2" yields " u2", which will not match a user number.
            String[] userNumbers = userNum.split(",");
            userNums = new ArrayList<>(userNumbers.length);
            for (String num : userNumbers) {
                if (StringUtils.isNotEmpty(num)) {
                    userNums.add(num);
                }
            }
        }

        if (userNums == null || userNums.isEmpty()) {
            // 第%1行下分解负责人编码为空
            throw new KDBizException(ResManager.loadResFormat("第%1行下分解负责人编码为空",
                    "SplitSchemeImport_11", SYSTEM, new Object[]{rowNum}));

        }

        cell = row.getCell(6);
        String hasNext = getStringValue(cell);
        // The flag must read true or false in any letter case. A boolean cell also passes, since
        // getStringValue turns it into "true" or "false".
        if (StringUtils.isEmpty(hasNext) || (!hasNext.equalsIgnoreCase("true") && !hasNext.equalsIgnoreCase("false"))) {
            // 第%1行'有下一步分解'标识错误
            throw new KDBizException(ResManager.loadResFormat("第%1行'有下一步分解'标识错误",
                    "SplitSchemeImport_12", SYSTEM, new Object[]{rowNum}));
        }
        return new DecpStepRowData(orderOrgNum, splitOrgNum, userNums, Boolean.valueOf(hasNext));
    }

    /**
     * Holds one step row's raw codes between parsing and their resolution into member and user
     * ids.
     */
    private static class DecpStepRowData {

        private String orderOrgNum;
        private String decpOrgNum;
        private List<String> usersNum;
        private boolean hasNext;

        public String getOrderOrgNum() {
            return orderOrgNum;
        }

        public String getDecpOrgNum() {
            return decpOrgNum;
        }

        public List<String> getUsersNum() {
            return usersNum;
        }

        public boolean isHasNext() {
            return hasNext;
        }

        public DecpStepRowData(String orderOrgNum, String decpOrgNum, List<String> usersNum, boolean hasNext) {
            this.orderOrgNum = orderOrgNum;
            this.decpOrgNum = decpOrgNum;
            this.usersNum = usersNum;
            this.hasNext = hasNext;
        }

    }

    /**
     * The code/name row is the row after the given index. The code must match step followed by
     * digits and be at most 50 characters; for example, "step1" passes, while "Step1" or "step"
     * fail. The name must be at most 50 characters; an empty name is not rejected here.
     */
    private DecpStepData readStepHead(XSSFSheet sheet, int matchIndex, int stepIndex) {
        matchIndex = matchIndex + 1;
        XSSFRow row = sheet.getRow(matchIndex);
        if (row == null) {
            throw new KDBizException(ResManager.loadResFormat("获取第%1步骤编码名称信息行失败",
                    "SplitSchemeImport_13", SYSTEM, new Object[]{stepIndex}));
        }
        XSSFCell cell = row.getCell(0);
        String number = getStringValue(cell);

        if (checkStepNum(number)) {
            throw new KDBizException(ResManager.loadResFormat("第%1步骤编码格式不对",
                    "SplitSchemeImport_14", SYSTEM, new Object[]{stepIndex}));
        }

        cell = row.getCell(1);
        String name = getStringValue(cell);
        if (name == null || name.length() > 50) {
            throw new KDBizException(ResManager.loadResFormat("第%1步骤名称格式不对",
                    "SplitSchemeImport_15", SYSTEM, new Object[]{stepIndex}));
        }
        return new DecpStepData(name, number);
    }

    /**
     * Returns true when the code is invalid, so callers throw on a true result.
     */
    private boolean checkStepNum(String stepNum) {
        if (stepNum == null || !stepNum.matches("step[0-9]+") || stepNum.length() > 50) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The header values sit two rows below SCHEME_HEAD; the row in between holds the column
     * titles. Columns used: 0 code, 1 name, 2 model code, 4 status, 5 explanation, 6
     * business-model code. Column 3 is skipped by the jump of two, and column 7 is never read.
     */
    private DynamicObject readHead(XSSFSheet sheet) {
        int beginIndex = matchSign(sheet, 0, "SCHEME_HEAD");
        if (beginIndex == -1) {//未匹配到表头
            throw new KDBizException(ResManager.loadResFormat("未找到到表头标识：%1", "SplitSchemeImport_16_repair",
                    SYSTEM, new Object[]{"SCHEME_HEAD"}));
        }
        XSSFRow row = sheet.getRow(beginIndex + 2);
        if (row == null) {//表头信息行未空
            // The index reported is the zero-based row of the SCHEME_HEAD marker, not the missing
            // header row.
            throw new KDBizException(ResManager.loadResFormat("表头信息行未空：%1", "SplitSchemeImport_17_repair",
                    SYSTEM, new Object[]{beginIndex}));
        }

        DynamicObject dyObj = BusinessDataServiceHelper.newDynamicObject("eb_decomposescheme");
        int colIndex = 0;
        XSSFCell cell = row.getCell(colIndex++);//编码
        String number = getStringValue(cell);
        if (StringUtils.isEmpty(number)) {
            // 编码不能为空
            throw new KDBizException(ResManager.loadKDString("编码不能为空", "SplitSchemeImport_18",
                    SYSTEM, new Object[0]));
        } else {
            //编码规则校验
            String checkNumberRule = NumberCheckUtils.checkNumberRule(number);
            if (StringUtils.isNotEmpty(checkNumberRule)) {
                throw new KDBizException(checkNumberRule);
            }
        }
        dyObj.set("number", number);

        cell = row.getCell(colIndex++);//名称
        String name = getStringValue(cell);
        if (StringUtils.isEmpty(name)) {
            // 名称不能为空
            throw new KDBizException(ResManager.loadKDString("名称不能为空", "SplitSchemeImport_19",
                    SYSTEM, new Object[0]));
        } else if (name.length() > 50) {
            // 名称长度不能大于50
            throw new KDBizException(ResManager.loadKDString("名称长度不能大于50", "SplitSchemeImport_20",
                    SYSTEM, new Object[0]));
        }
        dyObj.set("name", name);

        cell = row.getCell(colIndex);//体系
        String modelNum = getStringValue(cell);
        if (StringUtils.isEmpty(modelNum)) {
            //体系编码不能为空
            throw new KDBizException(ResManager.loadKDString("体系编码不能为空", "SplitSchemeImport_21",
                    SYSTEM, new Object[0]));
        }
        // The model is matched by its display number and must be of the BGMD application type.
        DynamicObject modelObj = QueryServiceHelper.queryOne("epm_model", "id", new QFilter[]{
                new QFilter("shownumber", QCP.equals, modelNum),
                new QFilter("reporttype", QCP.equals, ApplicationTypeEnum.BGMD.getIndex())
        });
        if (modelObj == null) {
            throw new KDBizException(ResManager.loadResFormat("编码为：%1 的体系不存在",
                    "SplitSchemeImport_22", SYSTEM, new Object[]{modelNum}));
        }
        dyObj.set("model", modelObj.getLong("id"));

        // Codes must be unique only within one model. Because each file is saved before the next
        // is read, a second file in the same batch reusing a code for that model is rejected here.
        if (QueryServiceHelper.exists("eb_decomposescheme", new QFilter[]{
                new QFilter("number", QCP.equals, number),
                new QFilter("model", QCP.equals, modelObj.getLong("id")),
        })) {
            //%1体系下已存在编码为%2的方案
            throw new KDBizException(ResManager.loadResFormat("%1体系下已存在编码为%2的方案",
                    "SplitSchemeImport_23_repair", SYSTEM, new Object[]{modelNum, number}));
        }

        colIndex += 2;
        cell = row.getCell(colIndex++);//状态
        String status = getStringValue(cell);
        // Any value other than "0" or "1" is silently treated as disabled. A numeric cell holding
        // 1 reads as "1" through getStringValue and is kept.
        if (StringUtils.isEmpty(status) || !(status.equals("0") || status.equals("1"))) {
            //默认为禁用
            status = "0";
        }
        dyObj.set("enable", status);


        cell = row.getCell(colIndex++);//说明
        String explain = getStringValue(cell);
        dyObj.set("explain", explain);


        cell = row.getCell(colIndex++);//业务模型
        String bizCtrlRangeNum = getStringValue(cell);
        if (StringUtils.isEmpty(bizCtrlRangeNum)) {
            //业务模型编码不能为空
            throw new KDBizException(ResManager.loadKDString("业务模型编码不能为空", "SplitSchemeImport_24",
                    SYSTEM, new Object[0]));
        }
        Long modelId = modelObj.getLong("id");
        // The business model must belong to the model resolved above; the same code under another
        // model is not found.
        DynamicObject bizCtrlRangeObj = QueryServiceHelper.queryOne("eb_businessmodel", "id", new QFilter[]{
                new QFilter("number", QCP.equals, bizCtrlRangeNum),
                new QFilter("model", QCP.equals, modelId)
        });
        if (bizCtrlRangeObj == null) {
            throw new KDBizException(ResManager.loadResFormat("编码为：%1 的业务模型不存在",
                    "SplitSchemeImport_25", SYSTEM, new Object[]{bizCtrlRangeNum}));
        }
        dyObj.set("bizctrlrange", bizCtrlRangeObj.getLong("id"));

        // Creator and modifier are both the current user, and both timestamps share one instant.
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        Date now = TimeServiceHelper.now();
        dyObj.set("creator", userId);
        dyObj.set("modifier", userId);
        dyObj.set("createtime", now);
        dyObj.set("modifytime", now);
        return dyObj;
    }

    /**
     * Returns an empty string for missing, blank, formula or error cells. Numeric cells go through
     * NumberToTextConverter, so 1.0 becomes "1" and numeric codes compare equal to their text
     * form.
     */
    private String getStringValue(XSSFCell cell) {
        if (cell == null) {
            return "";
        } else if (CellType.STRING.equals(cell.getCellType())) {
            return cell.getStringCellValue().trim();
        } else if (CellType.NUMERIC.equals(cell.getCellType())) {
            return NumberToTextConverter.toText(cell.getNumericCellValue()).trim();
        } else if (CellType.BOOLEAN.equals(cell.getCellType())) {
            return Boolean.toString(cell.getBooleanCellValue());
        } else {
            return "";
        }
    }

    /**
     * 匹配sheet中首列为指定标识的行，未找到返回-1
     */
    private int matchSign(XSSFSheet firstSheet, int beginRowIndex, String sing) {
        int matchIndex = -1;

        int lastRowNum = firstSheet.getLastRowNum();
        while (beginRowIndex <= lastRowNum) {
            XSSFRow row = firstSheet.getRow(beginRowIndex);
            if (row != null) {
                String number = getStringValue(row.getCell(0));
                if (number != null && number.equals(sing)) {
                    matchIndex = beginRowIndex;
                    break;
                }
            }
            beginRowIndex++;
        }
        return matchIndex;
    }


    /**
     * Appends the URL of each newly uploaded file to the cached list, creating the list on first
     * use. Each entry of evt.getUrls() is a map carrying the URL under "url". The cache is written
     * only when the list is non-empty.
     */
    @Override
    public void upload(UploadEvent evt) {

        UploadListener.super.upload(evt);

        String file_url = this.getPageCache().get("file_url");
        List<String> urls = null;
        if (file_url == null) {
            urls = new ArrayList<>(10);
        } else {
            urls = SerializationUtils.fromJsonString(file_url, List.class);
        }

        for (Object url : evt.getUrls()) {

            urls.add(((Map<String, String>) url).get("url"));
        }

        if (urls.size() > 0) {
            this.getPageCache().put("file_url", SerializationUtils.toJsonString(urls));
        }

    }

    /**
     * Removes each removed attachment's URL by exact string match and always writes the list back,
     * even when it ends up empty, so click then reports that nothing is uploaded.
     */
    @Override
    public void afterRemove(UploadEvent evt) {

        String file_url = this.getPageCache().get("file_url");
        if (file_url == null) {
            return;
        }
        List<String> urls = SerializationUtils.fromJsonString(file_url, List.class);
        Object[] objects = evt.getUrls();
        for (Object object : objects) {
            String url = ((Map<String, String>) object).get("url");
            urls.remove(url);
        }

        this.getPageCache().put("file_url", SerializationUtils.toJsonString(urls));

    }
}
