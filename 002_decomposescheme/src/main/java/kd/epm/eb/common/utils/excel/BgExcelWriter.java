/*
 * Wraps one workbook. readTemplateByClasspath loads it, callers edit it through getWorkbook, and
 * getDownloadUrl writes it to the temp file cache and returns a URL. Calls must come in that
 * order, because the workbook field stays null until a template is read.
 */
package kd.epm.eb.common.utils.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import kd.bos.cache.CacheFactory;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 读取类路径下的Excel模板，放入临时文件缓存并给出下载地址
 */
public class BgExcelWriter {

    private Workbook workbook;

    /**
     * Each call makes a new writer, so callers never share a workbook.
     */
    public static BgExcelWriter getInstance() {
        return new BgExcelWriter();
    }

    public BgExcelWriter readTemplateByClasspath(String path) {
        // The resource must be an .xlsx file on the classpath. The stream is closed once
        // XSSFWorkbook has read it.
        try (InputStream in = BgExcelWriter.class.getClassLoader().getResourceAsStream(path)) {
            workbook = new XSSFWorkbook(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public String getDownloadUrl(String fileName) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            workbook.write(out);
            // The whole workbook is held in memory as bytes before the cache receives it.
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
