/*
 * Imports an uploaded CSV or spreadsheet file into a newly created physical table, then builds
 * enum values, a virtual object, an analysis object and table metadata from it. resolveExcel
 * parses each file into the import context's per-file row queue, while importData drains those
 * queues in batches through fetchBatchQueueData. The shared importInfo carries the table, field
 * lengths and created services between these steps. The context option createTable records that
 * the table exists. Any logged row error or failed step stops the import and calls
 * dropTableAndClearData to remove what was already made. The outcome is cached per page and
 * written to the import log.
 */
package kd.hr.hrptmc.formplugin.web.filesource;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.enums.CellExtraTypeEnum;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.data.ImportLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hrptmc.business.datastore.physicaltable.PhysicalTableHandler;
import kd.hr.hrptmc.business.datastore.physicaltable.model.AnObjFileSourceDataStoreTableBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreType;
import kd.hr.hrptmc.business.filesource.CreateAnObjService;
import kd.hr.hrptmc.business.filesource.CreateVirtualEntityService;
import kd.hr.hrptmc.business.filesource.FileSourceTableMsgService;
import kd.hr.hrptmc.business.filesource.ReportFileSourceImportInfo;
import kd.hr.hrptmc.business.filesource.ReportFileSourceService;
import kd.hr.hrptmc.business.filesource.exception.RptFileSourceCreateAnObjException;
import kd.hr.hrptmc.business.filesource.exception.RptFileSourceCreateTableException;
import kd.hr.hrptmc.business.filesource.exception.RptFileSourceCreateVirtualObjException;
import kd.hr.hrptmc.business.filesource.exception.RptFileSourceInsertDataException;
import kd.hr.hrptmc.formplugin.web.filesource.csv.ReportFileSourceCsvHandler;
import kd.hr.hrptmc.formplugin.web.filesource.csv.ReportFileSourceCsvReader;
import kd.hr.hrptmc.formplugin.web.filesource.excel.ReportFileSourceReadListener;

public class ReportFileSourceImportPlugin extends BatchImportPlugin {
    private static final Log LOGGER = LogFactory.getLog(ReportFileSourceImportPlugin.class);
    /**
     * Import logger of the file being handled; resolveExcel reassigns it per URL, so after that
     * loop it holds the last file's logger, which the batch, progress and error-message methods
     * use.
     */
    private ImportLogger logger;
    /**
     * 导入文件所需信息
     */
    private final ReportFileSourceImportInfo importInfo = new ReportFileSourceImportInfo();
    private static final String KEY_FILE_NAME = "fileName";
    /**
     * Context option key set to true once the physical table exists; both createTable and
     * startCreateTableAndImportData read it.
     */
    private static final String KEY_CREATE_TABLE = "createTable";

    @Override
    protected void resolveExcel() {
        FileService service = FileServiceFactory.getAttachmentFileService();
        for (String url : this.ctx.getAllUrls()) {
            this.logger = this.ctx.getLogger(url);
            // The file name comes from the import options rather than the URL, so the same name
            // decides the reader for every URL.
            String fileName = (String) this.ctx.getOption().get(KEY_FILE_NAME);
            try (InputStream in = service.getInputStream(url)){
                // A ".csv" suffix selects the CSV reader. Any other name goes through EasyExcel,
                // which reads the first sheet and also reports merged cells.
                if (fileName.endsWith(".csv")){
                    ReportFileSourceCsvReader csvReader = new ReportFileSourceCsvReader();
                    ReportFileSourceCsvHandler csvHandler = new ReportFileSourceCsvHandler(this.ctx, url, importInfo, logger);
                    csvReader.read(in, csvHandler);
                } else {
                    EasyExcel.read(in,new ReportFileSourceReadListener(this.ctx, url, importInfo, logger)).extraRead(CellExtraTypeEnum.MERGE).sheet().doRead();
                }

            } catch (Exception ex) {
                // Business exceptions carry a message meant for the user; anything else is logged
                // with its formatted exception text. Both are logged against row 0.
                if (ex instanceof KDBizException){
                    this.logger.log(0, ex.getMessage());
                } else {
                    this.logger.log(0, ImportLogger.formatException(ex));
                }
                LOGGER.error("FileSource resolveExcel error: ", ex);
            } finally {
                // Marked complete even on failure, so the consumer loop in fetchBatchQueueData can
                // end without waiting for its timeout.
                this.ctx.setResolveComplete(url);
            }
        }
    }

    @Override
    protected void importData() {
        try {
            for (String url : this.ctx.getAllUrls()) {
                LinkedBlockingQueue<ImportBillData> dataQ = this.ctx.getDataQueue(url);
                // Each file's logger gets a fresh list for deleted rows before its queue is
                // consumed.
                List<int[]> delRows = new ArrayList<>();
                ImportLogger importLogger = ctx.getLogger(url);
                importLogger.setDelRows(delRows);
                fetchBatchQueueData(this.ctx, url, dataQ);
            }
        } catch (Exception e) {
            // Failures not caught inside fetchBatchQueueData still leave a generic message in the
            // log, so the result below reports a failure.
            handleUnknownFailed();
            LOGGER.error("FileSource importData error: ", e);
        } finally {
            Map<String, Object> retdata = new HashMap<>(16);
            retdata.put("complete", true);
            retdata.put("info", this.ctx.getUrlLoggers());
            // Totals add up over all files, but sheetResult is replaced on each pass, so it ends
            // up holding the counts of the last file.
            int total = 0;
            int failed = 0;
            for (String url : this.ctx.getAllUrls()) {
                ImportLogger logger = this.ctx.getLogger(url);
                total += logger.getTotal();
                failed += logger.getLogCache().size();
                Map<String, Integer> sheetResult = Maps.newHashMapWithExpectedSize(2);
                sheetResult.put("sheetTotal", logger.getTotal());
                sheetResult.put("sheetFailed", logger.getLogCache().size());
                retdata.put("sheetResult", sheetResult);

                IHRAppCache hrptmc = HRAppCache.get("hrptmc");
                String pageId = (String) ctx.getOption().get("pageId");
                // The page id links this cached result to the page that started the import, so
                // that page can look up the outcome.
                String cacheKey = "fileSource_" + pageId;
                Map<String, Object> msgMap = Maps.newHashMapWithExpectedSize(16);
                // failed is the running sum of logged errors over the files seen so far. Any error
                // yields success "false" with a message trimmed by getErrorMsg. Without errors,
                // success details are added only if an analysis object was created; otherwise an
                // empty map is cached.
                if (failed > 0) {
                    msgMap.put("success", "false");
                    msgMap.put("errorMsg", getErrorMsg());
                } else {
                    CreateAnObjService createAnObjService = importInfo.getCreateAnObjService();
                    if (createAnObjService != null && createAnObjService.getAnObjDy() != null) {
                        DynamicObject anObjDy = createAnObjService.getAnObjDy();
                        String anObjName = anObjDy.getLocaleString("name").getLocaleValue();
                        String anObjNum = anObjDy.getString("number");
                        String anObjId = anObjDy.getString("id");
                        msgMap.put("success", "true");
                        msgMap.put("tableName", importInfo.getTableName());
                        msgMap.put("anObjId", anObjId);
                        msgMap.put("anObjNum", anObjNum);
                        msgMap.put("anObjName", anObjName);
                    }
                }
                hrptmc.put(cacheKey, msgMap);
            }
            ImportLogHelper.logAll(this.ctx.getLogId(), JSON.toJSONString(retdata), total, failed);
            ctx.feedbackProgress(100, null, null);
            // The uploaded files are deleted whether the import succeeded or not.
            clearAttachmentFile();
        }

    }

    /**
     * Collects parsed rows from one file's queue into batches and inserts them. Before the first
     * insert it waits for at least 200 rows or the end of parsing, and it builds the table on that
     * first insert. After the last batch it generates the dependent objects. Any failure or logged
     * row error ends in dropTableAndClearData.
     */
    private void fetchBatchQueueData(ImportContext conf, String url, LinkedBlockingQueue<ImportBillData> dataQ) {
        int emptyPolls = 0;
        int dataCount = 0;
        try {
            List<ImportBillData> rowDatas = new ArrayList<>(10);
            // Keep polling while the file is still being parsed or rows are still queued. Each
            // empty poll waits up to 10 seconds and raises emptyPolls, so six empty polls in a row
            // (about a minute) end the loop even if parsing never reports completion.
            while ((!conf.isResolveComplete(url) || !dataQ.isEmpty()) && emptyPolls <= 5) {
                int lastLeftCount = 0;
                // lastLeftCount is always 0, so each pass drains up to 500 rows after the polled
                // one.
                int needCount = 500 - lastLeftCount;
                ImportBillData rowdata = dataQ.poll(10L, TimeUnit.SECONDS);
                // A null or empty poll counts as idle only when no rows are waiting. Otherwise the
                // pass continues, so rows held below the 200-row threshold are checked again.
                if ((rowdata == null || rowdata.isEmpty()) && rowDatas.isEmpty()) {
                    emptyPolls++;
                    continue;
                }
                rowDatas.add(rowdata);
                dataQ.drainTo(rowDatas, needCount);
                // Removes the null placeholder added when the poll timed out while rows were
                // waiting, and any empty rows.
                rowDatas.removeIf(data -> (data == null || data.isEmpty()));
                emptyPolls = 0;

                if (logger.getLogCache().size() > 0) {
                    // 存在错误记录，直接跳出不导入数据
                    break;
                }
                boolean resolveComplete = ctx.isResolveComplete(url);
                // Example: with parsing still running and 150 rows gathered, nothing is inserted
                // and the rows are kept. A later pass that brings the total to 200 or more creates
                // the table and inserts all of them. Once the table exists, every non-empty batch
                // is inserted at once.
                if (rowDatas.size() > 0 && startCreateTableAndImportData(resolveComplete, rowDatas)) {
                    createTable();
                    // 建表失败需要中断执行
                    if (importInfo.getTableName() != null) {
                        importBatchData(rowDatas);
                        dataCount += rowDatas.size();
                        rowDatas.clear();
                        setProgress(dataCount);
                    }
                }
            }

            // Flushes rows left when the loop ended, either from a timeout or from a completed
            // parse. It is treated as the end of parsing so the 200-row minimum does not apply. A
            // logged error still blocks it.
            if (!rowDatas.isEmpty() && startCreateTableAndImportData(true, rowDatas)) {
                createTable();
                if (importInfo.getTableName() != null) {
                    importBatchData(rowDatas);
                    dataCount += rowDatas.size();
                    rowDatas.clear();
                    setProgress(dataCount);
                }
            }

            // Enums, objects and table metadata are produced only when a table exists and no row
            // error was logged, and only after all batches are inserted.
            if (importInfo.getTableName() != null && logger.getLogCache().size() == 0) {
                // 枚举值
                Set<String> enumFields = saveEnums();
                // 设置要生成枚举的字段
                importInfo.setEnumFields(enumFields);
                // 生成虚拟对象和分析对象
                generateAnObjAndVirtualObj();
                // 最后插入表和字段信息
                saveTableAndFieldsMsg();
            } else if (importInfo.getTableName() != null) {
                // A row error came after the table was made: its partial data is dropped.
                dropTableAndClearData();
            }
        } catch (RptFileSourceCreateTableException ex) {
            // Each known failure logs its own localized message against row 0 and removes
            // everything created so far.
            handleFailed(ResManager.loadKDString("创建物理表异常。", "ReportFileSourceImportPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));
            dropTableAndClearData();
        } catch (RptFileSourceInsertDataException ex) {
            handleFailed(ResManager.loadKDString("批量插入数据异常。", "ReportFileSourceImportPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
            dropTableAndClearData();
        } catch (RptFileSourceCreateVirtualObjException ex) {
            handleFailed(ResManager.loadKDString("创建虚拟对象异常。", "ReportFileSourceImportPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]));
            dropTableAndClearData();
        } catch (RptFileSourceCreateAnObjException ex) {
            handleFailed(ResManager.loadKDString("创建分析对象异常。", "ReportFileSourceImportPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
            dropTableAndClearData();
        } catch (Exception ex) {
            // Unexpected errors also roll back first and then log the generic import failure.
            dropTableAndClearData();
            handleUnknownFailed();
            LOGGER.error("FileSource importData error: ", ex);
        }

    }

    /**
     * 如果出现错误，立刻跳出并不进行处理，统一处理错误。
     */
    private boolean startCreateTableAndImportData(boolean resolveComplete, List<ImportBillData> rowDatas) {
        // A logged row error cancels the batch. The caller then skips insertion, and the final
        // check rolls back any table.
        if (logger.getLogCache().size() > 0) {
            return false;
        }

        // 建表结果是否成功
        Boolean createTable = (Boolean) ctx.getOption().get(KEY_CREATE_TABLE);
        // 只要表格创建成功，不需要判断数据条数，因为此时不是第一批数据
        if (createTable != null && createTable) {
            return true;
        }

        // The first batch needs at least 200 rows unless parsing is finished, so a small file is
        // still imported as a single batch.
        return rowDatas.size() >= 200 || resolveComplete;
    }

    private void saveTableAndFieldsMsg() {
        FileSourceTableMsgService.getInstance().saveTableMsg(importInfo);
    }

    private Set<String> saveEnums() {
        Set<String> enumFields = getEnumFields();
        // The service returns the set of fields it actually kept, which replaces the candidate set
        // and is what gets logged and later stored on importInfo.
        enumFields = ReportFileSourceService.getInstance().saveEnums(enumFields, importInfo);
        LOGGER.info("ReportFileSourceImport save enums success, enum fields: {}", enumFields);
        return enumFields;
    }

    // 最大长度不超过100的文本字段作为枚举字段
    private Set<String> getEnumFields() {
        Set<String> enumFields = Sets.newHashSetWithExpectedSize(16);
        importInfo.getFieldLengthMap().forEach((index, maxLen) -> {
            // The map is keyed by column index; a column without a header has no field.
            String fieldName = ReportFileSourceService.getInstance().getFieldName(index);
            // Matches the column's field name against the table fields built when the table was
            // created; if nothing matches, the column is skipped.
            ReportDataStoreFieldBo dataStoreFieldBo = importInfo.getFields().stream()
                    .filter(field -> fieldName.equals(field.getFieldName())).findFirst().orElse(null);
            if (dataStoreFieldBo != null && dataStoreFieldBo.getType() == ReportDataStoreType.NVARCHAR && maxLen <= 100) {
                enumFields.add(dataStoreFieldBo.getFieldName());
            }
        });
        return enumFields;
    }

    private void generateAnObjAndVirtualObj() throws RptFileSourceCreateVirtualObjException, RptFileSourceCreateAnObjException {
        String fileName = (String) ctx.getOption().get(KEY_FILE_NAME);
        CreateVirtualEntityService createVirtualEntityService = new CreateVirtualEntityService(importInfo);
        try {
            // Each service is registered on importInfo before it runs, so a failure partway
            // through can still be undone by dropTableAndClearData through that service.
            importInfo.setCreateVirtualEntityService(createVirtualEntityService);
            createVirtualEntityService.createVirtualEntity(fileName);
        } catch (Exception ex) {
            // The partial artifacts are removed before rethrowing. The wrapped type lets
            // fetchBatchQueueData report a virtual-object failure.
            dropTableAndClearData();
            // The caller's matching catch runs dropTableAndClearData again, so the rollback runs
            // twice for this failure.
            throw new RptFileSourceCreateVirtualObjException(ex);
        }
        LOGGER.info("ReportFileSourceImport generate virtualObj success, virtualObj number: {}", createVirtualEntityService.getNumber());

        // The analysis object is built only after the virtual entity succeeded, from the same
        // importInfo and file name.
        CreateAnObjService createAnObjService = new CreateAnObjService(importInfo, fileName);
        try {
            importInfo.setCreateAnObjService(createAnObjService);
            createAnObjService.createAnObj();
        } catch (Exception ex) {
            dropTableAndClearData();
            throw new RptFileSourceCreateAnObjException(ex);
        }
        LOGGER.info("ReportFileSourceImport generate anObj success, anObj number: {}", createAnObjService.getNumber());
    }

    /**
     * 建表，尽可能最小范围缩小抛出的异常
     */
    private void createTable() throws RptFileSourceCreateTableException {
        // Later batches find the flag already set and return at once, so the table is created only
        // once per import context.
        Boolean createTable = (Boolean) ctx.getOption().get(KEY_CREATE_TABLE);
        // 重复建表不处理
        if (createTable != null && createTable) {
            return;
        }

        AnObjFileSourceDataStoreTableBo dataStoreTableBo;
        try {
            // The returned table model is stored on importInfo; later steps use it, including the
            // table name checked in fetchBatchQueueData.
            dataStoreTableBo = ReportFileSourceService.getInstance().createTable(importInfo);
            importInfo.setDataStoreTableBo(dataStoreTableBo);
            // 成功建表后设置标志位供后续使用
            ctx.addOption(KEY_CREATE_TABLE, true);
        } catch (Exception ex) {
            // Every creation failure becomes this type, so the caller logs a table-creation
            // message and rolls back.
            throw new RptFileSourceCreateTableException(ex);
        }

        LOGGER.info("ReportFileSourceImport create table success, table name: {}", dataStoreTableBo.getTableName());
    }

    /**
     * Rolls back in a fixed order: the physical table, the stored table metadata, the analysis
     * object, the virtual entity and the enums. Steps whose service was never registered are
     * skipped. The metadata and enum deletions run even when no table name was set.
     */
    private void dropTableAndClearData() {
        PhysicalTableHandler tableHandler = importInfo.getTableHandler();
        if (tableHandler != null) {
            tableHandler.deleteTable(new char[0]);
        }
        FileSourceTableMsgService.getInstance().deleteTableMsg(importInfo.getTableName());
        CreateAnObjService createAnObjService = importInfo.getCreateAnObjService();
        if (createAnObjService != null) {
            createAnObjService.deleteAnObj();
        }
        CreateVirtualEntityService createVirtualEntityService = importInfo.getCreateVirtualEntityService();
        if (createVirtualEntityService != null) {
            createVirtualEntityService.deleteVirtualEntity();
        }
        ReportFileSourceService.getInstance().deleteEnums(importInfo.getTableName());
    }

    private void importBatchData(List<ImportBillData> rowdatas) throws RptFileSourceInsertDataException {
        // 首行带错误码时不插入数据
        if (rowdatas.get(0).getData().containsKey("errCode")) {
            throw new RptFileSourceInsertDataException("no data!");
        }

        // One ID per row is generated in a single call, so ids and rows are matched by position
        // through index.
        long[] ids = ID.genLongIds(rowdatas.size());
        int index = 0;
        List<Object[]> values = Lists.newArrayListWithCapacity(10);
        for (ImportBillData billData : rowdatas) {
            JSONObject rowJson = billData.getData();
            JSONObject rowData = rowJson.getJSONObject("data");
            long id = ids[index];
            // Each row's values sit under its "data" key and are converted with the generated ID
            // into one insert tuple.
            Object[] value = ReportFileSourceService.getInstance().buildInsertData(rowData, id, importInfo);
            values.add(value);
            index++;
        }

        try {
            // All rows of the batch go in one insert call; any failure there is wrapped so the
            // caller reports a bulk-insert error.
            ReportFileSourceService.getInstance().insertData(importInfo.getTableName(), values, importInfo);
        } catch (Exception ex) {
            throw new RptFileSourceInsertDataException(ex);
        }

    }

    private void handleFailed(String msg) {
        // Errors are attached to row 0 of the current logger, which makes the failure count
        // non-zero and stops further batches.
        this.logger.log(0, msg);
    }

    private void handleUnknownFailed() {
        String msg = ResManager.loadKDString("导入异常", "ReportFileSourceImportPlugin_5", "hrmp-hrptmc-formplugin", new Object[0]);
        handleFailed(msg);
    }

    private void clearAttachmentFile() {
        for (String url : this.ctx.getAllUrls()) {
            FileService service = FileServiceFactory.getAttachmentFileService();
            service.delete(url);
        }
    }

    private void setProgress(int dataCount) {
        if (logger.getTotal() > 0) {
            // The percentage is truncated toward zero. Example: 250 rows inserted of a total of
            // 1000 gives 250 / 1000 × 100 = 25. It is skipped while the total is still zero.
            int progress = (int) (dataCount * 1.0 / logger.getTotal() * 100.00);
            ctx.feedbackProgress(progress, logger.getTotal(), logger.getLogCache().size());
        }
    }

    private String getErrorMsg() {
        StringBuilder error = new StringBuilder();
        // Joins every non-null log entry with a line separator, in the order the log cache yields
        // them.
        logger.getLogCache().forEach((rowIndex, logs) -> {
            for (ImportLogger.ImportLog importLog : logs) {
                if (importLog != null) {
                    error.append(importLog).append(System.lineSeparator());
                    // Once the text passes 100 characters it keeps the first 97 and appends "...",
                    // so the result never exceeds 100 characters. Example: a 130-character text
                    // becomes 97 characters plus "...".
                    if (error.length() > 100) {
                        error.replace(97, 100, "...").setLength(100);
                    }
                }
            }
        });
        return error.toString();
    }
}
