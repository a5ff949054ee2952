/*
 * Checks one workbook sheet by sheet before import, using state that the caller owns and shares:
 * the map of loggers per entity number and the list of rows for the duplicate check. Each
 * startSheet call resolves the sheet to an entity and registers a fresh logger for it. It must
 * come before that sheet's handle calls. Within a sheet, the first row handled is kept as the
 * header. Each later row is built from the header and its cells, then validated. Its errors go
 * both to the entity's logger and to the context logger for url.
 */
package kd.hr.hrptmc.business.imp.pre;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.impt.SheetHandler;
import kd.hr.hrptmc.business.imp.HReportImportUtil;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;
import kd.hr.hrptmc.common.util.HRImpDuplicateData;

/**
 * Checks a configuration workbook before it is imported: each sheet of a known entity gets a
 * logger that counts its rows and logs what is wrong with them, and the valid rows of the entity
 * being imported are collected for the duplicate check.
 */
public class HReportPreImportSheetHandler extends SheetHandler {

    private final ImportContext ctx;

    private final String url;

    private final Map<String, ImportLogger> importLoggerMap;

    private final List<HRImpDuplicateData> originNumberList;

    /**
     * The current sheet's header, by column index; while it is empty, the next row handled is
     * taken as the header.
     */
    private final Map<Integer, String> title = new HashMap<>();

    /**
     * Null when the sheet name matches no known entity; every row of such a sheet is skipped.
     */
    private HREXPImpEnum sheetEnum;

    public HReportPreImportSheetHandler(ImportContext ctx, String url, Map<String, ImportLogger> importLoggerMap,
            List<HRImpDuplicateData> originNumberList) {
        this.ctx = ctx;
        this.url = url;
        this.importLoggerMap = importLoggerMap;
        this.originNumberList = originNumberList;
    }

    @Override
    public void startSheet(String sheetName) {
        sheetEnum = HReportImportUtil.getSheetEnum(sheetName);
        // Clearing it makes the new sheet's first row its header again.
        title.clear();
        if (sheetEnum != null) {
            // A sheet of an entity seen before replaces that entity's logger, so its count starts
            // again at zero.
            importLoggerMap.put(sheetEnum.getNumber(), new ImportLogger());
        }
    }

    @Override
    public void handle(String sheetName, int rowNum, Map<Integer, String> cells) {
        if (sheetEnum == null) {
            return;
        }
        // A header row whose cells are empty leaves the title empty, so the row after it becomes
        // the header.
        if (title.isEmpty()) {
            title.putAll(cells);
            return;
        }
        ImportLogger logger = importLoggerMap.get(sheetEnum.getNumber());
        // Only data rows are counted, never the header.
        logger.setTotal(logger.getTotal() + 1);
        JSONObject row = HReportImportUtil.toRow(title, cells);
        List<String> errors = HReportImportUtil.validate(sheetEnum, row);
        if (!errors.isEmpty()) {
            errors.forEach(error -> logger.log(rowNum, error));
            // The context logger gets one line per row: the sheet name, then all its errors joined
            // by spaces.
            ctx.getLogger(url).log(rowNum, sheetName + ": " + String.join(" ", errors));
        } else if (sheetEnum.getNumber().equals(ctx.getBillFormId())) {
            originNumberList.add(new HRImpDuplicateData(row.getString("id"), row.getString("number"), row.getString("name")));
        }
    }
}
