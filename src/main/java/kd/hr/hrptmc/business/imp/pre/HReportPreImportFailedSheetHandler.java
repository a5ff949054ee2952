/*
 * Collects, as the pre-import reads a workbook, the title row and the rows a sheet's logger holds
 * errors for. After the document ends it writes them as an xlsx file, uploads it and sets its url
 * as the import logger's error file. The sheetLogger and columns fields carry state from
 * startSheet and from a sheet's first row into its later rows.
 */
package kd.hr.hrptmc.business.imp.pre;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.impt.SheetHandler;
import kd.bos.servicehelper.DBServiceHelper;
import kd.hr.hrptmc.business.imp.HReportImportUtil;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

/**
 * Writes the rows the pre-import check refused, each with its errors in a last column, to a
 * workbook of the same sheets, and hands its url to the file's logger.
 */
public class HReportPreImportFailedSheetHandler extends SheetHandler {

    private final ImportContext ctx;

    private final ImportLogger importLogger;

    private final FileService fileService;

    private final Map<String, ImportLogger> importLoggerMap;

    private final Map<String, List<List<String>>> sheets = new LinkedHashMap<>();

    private ImportLogger sheetLogger;

    private int columns;

    public HReportPreImportFailedSheetHandler(ImportContext ctx, ImportLogger importLogger, FileService fileService,
            Map<String, ImportLogger> importLoggerMap) {
        this.ctx = ctx;
        this.importLogger = importLogger;
        this.fileService = fileService;
        this.importLoggerMap = importLoggerMap;
    }

    @Override
    public void startSheet(String sheetName) {
        HREXPImpEnum sheetEnum = HReportImportUtil.getSheetEnum(sheetName);
        // A sheet is kept only when its name resolves to an entity whose logger has at least one
        // entry; other sheets get no entry in sheets, so handle ignores all their rows.
        sheetLogger = sheetEnum == null ? null : importLoggerMap.get(sheetEnum.getNumber());
        if (sheetLogger != null && !sheetLogger.getLogCache().isEmpty()) {
            sheets.put(sheetName, new ArrayList<>());
        }
    }

    @Override
    public void handle(String sheetName, int rowNum, Map<Integer, String> cells) {
        List<List<String>> rows = sheets.get(sheetName);
        if (rows == null) {
            return;
        }
        // The first row delivered for a kept sheet is taken as its title row and always kept; it
        // fixes the width as the highest cell index plus one, e.g. cells at 0, 1 and 3 give 4
        // columns.
        if (rows.isEmpty()) {
            columns = cells.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        } else if (!sheetLogger.getLogCache().containsKey(rowNum)) {
            return;
        }
        // Cells are padded to that width with empty text, so with 4 columns a row holding cells 0
        // and 2 becomes [c0, "", c2, ""] before its error text; cells past the width are dropped.
        List<String> row = new ArrayList<>();
        for (int i = 0; i < columns; i++) {
            row.add(cells.getOrDefault(i, ""));
        }
        row.add(rows.isEmpty() ? ResManager.loadKDString("错误信息", "HReportPreImportFailedSheetHandler_0",
                "hrmp-hrptmc-business") : sheetLogger.getLogCache().get(rowNum).stream().map(Object::toString)
                .collect(Collectors.joining(" ")));
        rows.add(row);
    }

    @Override
    public void endDocument() {
        if (sheets.isEmpty()) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelWriter writer = EasyExcel.write(out).build();
        int sheetNo = 0;
        for (Map.Entry<String, List<List<String>>> sheet : sheets.entrySet()) {
            List<List<String>> rows = sheet.getValue();
            // Each title cell is wrapped in a one-element list, the head format EasyExcel takes;
            // the other rows become data under sheet numbers counted from 0 in the order the
            // sheets were kept.
            List<List<String>> head = rows.get(0).stream().map(Collections::singletonList).collect(Collectors.toList());
            writer.write(rows.subList(1, rows.size()), EasyExcel.writerSheet(sheetNo++, sheet.getKey()).head(head).build());
        }
        writer.finish();
        String fileName = ResManager.loadKDString("导入失败数据", "HReportPreImportFailedSheetHandler_1",
                "hrmp-hrptmc-business") + ".xlsx";
        String url = fileService.upload(new FileItem(fileName, "hrptmc/impfail/" + ctx.getLogId() + "_"
                + DBServiceHelper.genGlobalLongId() + "/" + fileName, new ByteArrayInputStream(out.toByteArray())));
        importLogger.setErrFile(url);
    }
}
