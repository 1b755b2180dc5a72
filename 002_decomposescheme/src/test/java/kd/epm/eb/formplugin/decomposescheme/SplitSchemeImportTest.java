/*
 * Drives the decomposition-scheme import form end to end. It builds .xlsx scheme files on the fly,
 * imports them through the host, and checks the rows saved in eb_decomposescheme, the messages
 * shown and the downloaded template. Each test reloads the example data and sets user 9001 as the
 * current user. The saved charge persons show 9001 as the id that u01 resolves to.
 */
package kd.epm.eb.formplugin.decomposescheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.form.control.Button;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.ExampleData;
import kd.epm.eb.example.ExampleHost;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SplitSchemeImportTest {

    @TempDir
    Path dir;

    @BeforeEach
    void load() throws Exception {
        ExampleData.load();
        RequestContext.get().setUserId("9001");
    }

    private static String[] row(String orderOrg, String decpOrg, String users, String hasNext) {
        // Blank cells fill columns 1, 3 and 5, so the order org, decomposition org, user list and
        // next-step flag land in columns 0, 2, 4 and 6.
        return new String[]{orderOrg, "", decpOrg, "", users, "", hasNext};
    }

    /** A scheme file of model M1 and business model BM1 (Entity view 5) with two steps. */
    private String scheme(String name, String code, String[][] step1, String[]... step2) throws Exception {
        // The sheet holds a head marker, a blank row, one head row (code, name, model M1 and
        // business model BM1 among its cells) and the steps marker. Each step then has a
        // number/name row, a blank row, its data rows and an end marker.
        List<String[]> rows = new ArrayList<>(List.of(new String[]{"SCHEME_HEAD"}, new String[0],
                new String[]{code, "方案", "M1", "", "1", "", "BM1"}, new String[]{"SCHEME_STEPS"}, new String[]{"step1", "第一步"}, new String[0]));
        rows.addAll(Arrays.asList(step1));
        rows.addAll(List.of(new String[]{"SCHEME_STEPEND"}, new String[]{"step2", "第二步"}, new String[0]));
        rows.addAll(Arrays.asList(step2));
        rows.add(new String[]{"SCHEME_STEPEND"});
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(dir.resolve(name))) {
            XSSFSheet sheet = workbook.createSheet("Sheet1");
            for (int r = 0; r < rows.size(); r++) {
                XSSFRow row = sheet.createRow(r);
                for (int c = 0; c < rows.get(r).length; c++) {
                    // Every cell is written as a string, including the true/false flags.
                    row.createCell(c).setCellValue(rows.get(r)[c]);
                }
            }
            workbook.write(out);
        }
        return dir.resolve(name).toString();
    }

    private String good(String name) throws Exception {
        // Two step-1 rows from E2 and one step-2 row from E21. The empty entry in "u01,,u02" and
        // the upper-case "FALSE" show, through the saved JSON, that blank names are skipped and
        // the flag's case is ignored.
        return scheme(name, "S001", new String[][]{row("E2", "E21", "u01,,u02", "true"), row("E2", "E1", "u02", "FALSE")},
                row("E21", "E1", "u01", "false"));
    }

    private static DynamicObjectCollection saved() {
        // Passes no filter, so every saved scheme is returned.
        return QueryServiceHelper.query("eb_decomposescheme", "number,releaseorg,rowsdata", new QFilter[0]);
    }

    @Test
    void importsTwoStepSchemeWithReleaseOrgAndSteps() throws Exception {
        FormView view = ExampleHost.importScheme(List.of(good("good.xlsx")), List.of());
        assertEquals("ok", view.getReturnData());
        assertTrue(view.isClosed());
        assertEquals(1, saved().size());
        // 103 is the id of E2, the order org of step 1, which is saved as the release org.
        assertEquals(103L, saved().get(0).getLong("releaseorg"));
        // Codes are saved as ids (E2 103, E21 104, E1 101, u01 9001, u02 9002), with rows kept in
        // sheet order within each step.
        assertEquals("{\"stepDataList\":[{\"name\":\"第一步\",\"number\":\"step1\",\"rowDataList\":["
                + "{\"orderOrgId\":103,\"decpOrgId\":104,\"chargePersonsId\":[9001,9002],\"hasNextStep\":true},"
                + "{\"orderOrgId\":103,\"decpOrgId\":101,\"chargePersonsId\":[9002],\"hasNextStep\":false}]},"
                + "{\"name\":\"第二步\",\"number\":\"step2\",\"rowDataList\":["
                + "{\"orderOrgId\":104,\"decpOrgId\":101,\"chargePersonsId\":[9001],\"hasNextStep\":false}]}]}",
                saved().get(0).getString("rowsdata"));
    }

    @Test
    void removedUploadsAreNotImported() throws Exception {
        String bad = scheme("bad.xlsx", "", new String[][]{row("E2", "E21", "u01", "true")});
        // bad.xlsx is uploaded and then removed, so only good.xlsx is imported and bad's empty
        // code is never reported.
        FormView view = ExampleHost.importScheme(List.of(good("good.xlsx"), bad), List.of(bad));
        assertTrue(view.isClosed());
        assertEquals(1, saved().size());
        // When the removals leave nothing, or nothing was uploaded, the form asks for an upload
        // instead of importing.
        assertEquals(List.of("请先上传导入数据\n"), ExampleHost.importScheme(List.of(bad), List.of(bad)).getMessages());
        assertEquals(List.of("请先上传导入数据\n"), ExampleHost.importScheme(List.of(), List.of()).getMessages());
    }

    @Test
    void failedFilesAreListedAndSaveNothing() throws Exception {
        String[] step2 = row("E21", "E1", "u01", "false");
        // good() runs twice, so the second file repeats code S001 in M1 and fails. Each other file
        // breaks exactly one rule.
        List<String> files = List.of(good("first.xlsx"), good("duplicate.xlsx"),
                scheme("nocode.xlsx", "", new String[][]{row("E2", "E21", "u01", "true")}, step2),
                scheme("org.xlsx", "S002", new String[][]{row("E2", "E9", "u01", "true")}, step2),
                scheme("user.xlsx", "S003", new String[][]{row("E2", "E21", "u01,u09", "true")}, step2),
                scheme("flag.xlsx", "S004", new String[][]{row("E2", "E21", "u01", "yes")}, step2),
                scheme("orders.xlsx", "S005", new String[][]{row("E2", "E21", "u01", "true"), row("E21", "E1", "u01", "true")}, step2));
        FormView view = ExampleHost.importScheme(files, List.of());
        // Failures are listed one per line in file order. Row 7 in the flag message is the
        // one-based sheet row of the first step-1 row: the head marker, blank, head row, steps
        // marker, step header and blank take rows 1 to 6.
        assertEquals(List.of("导入完成，但存在失败的文件\n"
                + "duplicate.xlsx : M1体系下已存在编码为S001的方案\n"
                + "nocode.xlsx : 编码不能为空\n"
                + "org.xlsx : 不存在编码为E9的组织成员\n"
                + "user.xlsx : 不存在编码为u09的用户\n"
                + "flag.xlsx : 第7行'有下一步分解'标识错误\n"
                + "orders.xlsx : 第一个步骤中的下达组织不一致\n"), view.getMessages());
        // Return data stays null when any file fails, unlike the "ok" of a full success.
        assertEquals(null, view.getReturnData());
        // Only first.xlsx is saved, and each failed file saves nothing.
        assertEquals(1, saved().size());
    }

    @Test
    void downloadsTemplateWithItsTexts() throws Exception {
        FormView view = ExampleHost.openImportForm();
        ((Button) view.getControl("btndwntemp")).click();
        // The download button stores the template URL under the "download" action, and the bytes
        // fetched from it are opened as a workbook.
        try (XSSFWorkbook workbook = new XSSFWorkbook(ExampleHost.download((String) view.getActions().get("download")))) {
            XSSFSheet sheet = workbook.getSheet("Sheet1");
            // Row 0 holds a "PS:" note, row 2 the header labels and row 9 the second step's name.
            assertTrue(sheet.getRow(0).getCell(0).getStringCellValue().startsWith("PS:"));
            assertEquals("编码", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("第二步", sheet.getRow(9).getCell(1).getStringCellValue());
            // No cell may start with "SplitSchemeTemplate", so every such text in the template
            // must have been replaced before download.
            for (Row row : sheet) {
                for (Cell cell : row) {
                    assertTrue(!cell.getStringCellValue().startsWith("SplitSchemeTemplate"), cell.getStringCellValue());
                }
            }
        }
    }
}
