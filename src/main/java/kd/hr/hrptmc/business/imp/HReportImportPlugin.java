/*
 * Imports configuration workbooks in two phases. resolveExcel reads each file's sheets into that
 * file's queue in the context, tagging every row with its sheet and row number. importData then
 * drains those queues through collect, grouped by sheet. confirmBaseData first publishes
 * unresolved base-data references to the application cache and polls until the confirmation page
 * answers; fill later uses the answered ids in place of the file's ids. importSheets walks the
 * head sheets in HEADS order, importRow saves each head and replaces its stored children, and the
 * counts per head go to the import log.
 */
package kd.hr.hrptmc.business.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import kd.bos.data.ImportLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.imp.model.ReportImportBaseDataBo;
import kd.hr.hrptmc.business.imp.model.ReportImportDetailVo;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

/**
 * Imports a configuration workbook: reads its sheets, then saves the head records (analysis
 * objects, indicator services, preset indexes, reports) with their child records under the ids
 * the file gives. A stored record of the same id is skipped, or overwritten with its children when
 * the import type is "2". Base data the analysis objects refer to and the store lacks, or holds
 * under the file's id with another number or name, is matched by the user on a confirmation page
 * before anything is saved.
 */
public class HReportImportPlugin extends BatchImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(HReportImportPlugin.class);

    /**
     * Extra key put into every row so collect can group the rows by sheet after they leave the
     * queue.
     */
    private static final String KEY_SHEET = "_sheet";

    /**
     * Extra key holding the sheet row number, used only to point failure messages at a row.
     */
    private static final String KEY_ROW = "_row";

    /**
     * Value of the "importtype" option under which an existing record of the same id is
     * overwritten rather than skipped.
     */
    private static final String IMPORT_TYPE_OVERRIDE = "2";

    /**
     * Head sheets in the order importSheets saves and reports them; child sheets are saved only
     * through importRow for their head.
     */
    private static final HREXPImpEnum[] HEADS = {HREXPImpEnum.ANALYSEOBJECT, HREXPImpEnum.BUSISERVICE,
        HREXPImpEnum.PREINDEX, HREXPImpEnum.REPORTMANAGE};

    private enum Result { INSERT, UPDATE, SKIP }

    /**
     * Instance field, so failure log lines are numbered in one sequence across all files and heads
     * of the run.
     */
    private int failIndex;

    @Override
    protected void resolveExcel() {
        for (String url : this.ctx.getAllUrls()) {
            LinkedBlockingQueue<ImportBillData> queue = this.ctx.getDataQueue(url);
            // Try-with-resources closes the attachment stream even when reading fails.
            try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url)) {
                new ExcelReader().read(in, new SheetHandler() {
                    // Column index to header text of the current sheet; cleared at each sheet
                    // start, so every sheet uses its own header row.
                    private final Map<Integer, String> title = new HashMap<>();
                    private HREXPImpEnum sheetEnum;

                    @Override
                    public void startSheet(String sheetName) {
                        // Null for a sheet name the util does not recognise, which makes handle
                        // ignore all of that sheet's rows.
                        sheetEnum = HReportImportUtil.getSheetEnum(sheetName);
                        title.clear();
                    }

                    @Override
                    public void handle(String sheetName, int rowNum, Map<Integer, String> cells) {
                        if (sheetEnum == null) {
                            return;
                        }
                        // The first row handled after a sheet starts is taken as its header and
                        // not queued.
                        if (title.isEmpty()) {
                            title.putAll(cells);
                            return;
                        }
                        JSONObject row = HReportImportUtil.toRow(title, cells);
                        row.put(KEY_SHEET, sheetEnum.getNumber());
                        row.put(KEY_ROW, rowNum);
                        try {
                            // put blocks while a bounded queue is full, so reading waits for the
                            // consumer instead of dropping rows.
                            queue.put(new ImportBillData(row, rowNum, rowNum, null));
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag, then aborts reading by throwing; the
                            // catch below logs it against this file.
                            Thread.currentThread().interrupt();
                            throw new KDBizException(e.getMessage());
                        }
                    }
                });
            } catch (Exception ex) {
                LOGGER.error("hr report conf import resolveExcel error", ex);
                // A business exception keeps its own message; anything else is logged with its
                // formatted stack.
                this.ctx.getLogger(url).log(0, ex instanceof KDBizException ? ex.getMessage() : ImportLogger.formatException(ex));
            } finally {
                // In finally, so collect's loop for this url can end even when reading failed part
                // way.
                this.ctx.setResolveComplete(url);
            }
        }
    }

    @Override
    protected void importData() {
        // Shared by all files; a later file's entry for the same head replaces the earlier one,
        // and insertion order follows HEADS.
        Map<String, ReportImportDetailVo> dataCount = new LinkedHashMap<>();
        try {
            for (String url : this.ctx.getAllUrls()) {
                importSheets(collect(url), this.ctx.getLogger(url), dataCount);
            }
        } catch (Exception ex) {
            LOGGER.error("hr report conf import error", ex);
            // Any unexpected failure is written to every file's log, since it is not tied to one
            // row.
            this.ctx.getAllUrls().forEach(url -> this.ctx.getLogger(url).log(0, ImportLogger.formatException(ex)));
        } finally {
            // Summed from the per-file loggers, which importSheets incremented once per attempted
            // row.
            int total = 0;
            int failed = 0;
            for (String url : this.ctx.getAllUrls()) {
                total += this.ctx.getLogger(url).getTotal();
                failed += this.ctx.getLogger(url).getFailed();
            }
            Map<String, Object> retdata = new HashMap<>(4);
            retdata.put("complete", Boolean.TRUE);
            retdata.put("info", this.ctx.getUrlLoggers());
            retdata.put("dataCount", dataCount);
            ImportLogHelper.logAll(this.ctx.getLogId(), JSON.toJSONString(retdata), total, failed);
            // Clears the util's cache in finally, so it is cleared even after a failure or a
            // cancellation.
            HReportImportUtil.clearCache();
            this.ctx.feedbackProgress(100, this.ctx.getLogger(this.ctx.getAllUrls().get(0)), null);
        }
    }

    /**
     * The rows of the file's sheets, once it is read.
     */
    private Map<HREXPImpEnum, List<JSONObject>> collect(String url) throws InterruptedException {
        LinkedBlockingQueue<ImportBillData> queue = this.ctx.getDataQueue(url);
        Map<HREXPImpEnum, List<JSONObject>> sheets = new EnumMap<>(HREXPImpEnum.class);
        // Keeps polling while the reader may still add rows, and afterwards until the queue is
        // drained.
        while (!this.ctx.isResolveComplete(url) || !queue.isEmpty()) {
            // The timed poll lets the loop recheck the resolve-complete flag instead of blocking
            // forever on an empty queue.
            ImportBillData data = queue.poll(200L, TimeUnit.MILLISECONDS);
            if (data != null) {
                JSONObject row = data.getData();
                // The sheet tag put by resolveExcel picks the EnumMap bucket; rows keep their file
                // order within a sheet.
                sheets.computeIfAbsent(HREXPImpEnum.of(row.getString(KEY_SHEET)), key -> new ArrayList<>()).add(row);
            }
        }
        return sheets;
    }

    private void importSheets(Map<HREXPImpEnum, List<JSONObject>> sheets, ImportLogger logger,
            Map<String, ReportImportDetailVo> dataCount) {
        this.ctx.feedbackProgress(0, logger, null);
        // Runs before any row is saved, so a cancelled confirmation leaves the store untouched.
        Map<String, String> matchedIds = confirmBaseData(sheets);
        if (matchedIds == null) {
            logger.log(++failIndex, ResManager.loadKDString("导入已取消。", "HReportImportPlugin_0", "hrmp-hrptmc-business"));
            return;
        }
        // Counts only head rows, the unit of progress; child rows are saved inside their head's
        // row.
        int all = 0;
        for (HREXPImpEnum head : HEADS) {
            all += sheets.getOrDefault(head, Collections.emptyList()).size();
        }
        int done = 0;
        for (HREXPImpEnum head : HEADS) {
            List<JSONObject> rows = sheets.getOrDefault(head, Collections.emptyList());
            if (rows.isEmpty()) {
                continue;
            }
            ReportImportDetailVo detail = new ReportImportDetailVo();
            detail.setTotal(rows.size());
            List<String> messages = new ArrayList<>();
            List<String> skipped = new ArrayList<>();
            for (JSONObject row : rows) {
                // A suspended import stops at once, so the head in progress gets no entry in
                // dataCount.
                if (isSuspended()) {
                    return;
                }
                logger.setTotal(logger.getTotal() + 1);
                try {
                    Result result = importRow(head, row, sheets, matchedIds);
                    if (result == Result.INSERT) {
                        detail.setInsertSucceed(detail.getInsertSucceed() + 1);
                    } else if (result == Result.UPDATE) {
                        detail.setUpdateSucceed(detail.getUpdateSucceed() + 1);
                    } else {
                        // Existing records left alone under a non-override import are listed by
                        // number in one message per head.
                        skipped.add(row.getString("number"));
                    }
                } catch (RuntimeException ex) {
                    // A row that breaks a rule, or holds a value its field cannot take, fails alone.
                    detail.setFailed(detail.getFailed() + 1);
                    messages.add(ex.getMessage());
                    logger.log(++failIndex, "#" + head.getNumber() + " " + row.getString(KEY_ROW) + ": " + ex.getMessage());
                }
                // Progress runs from 0 to 99 across head rows: with 3 rows it reports 33, 66 and
                // 99; importData reports 100 at the end.
                this.ctx.feedbackProgress(++done * 99 / all, logger, null);
            }
            // Appends the refused child rows after the head rows' messages.
            listRefusedChildren(head, sheets, messages);
            if (!skipped.isEmpty()) {
                messages.add(String.format(Locale.ROOT, ResManager.loadKDString("以下数据在系统中已存在，未导入：%1$s。",
                        "HReportImportPlugin_1", "hrmp-hrptmc-business"), String.join("、", skipped)));
            }
            // Null rather than an empty string when the head had no failures, refusals or skips.
            detail.setErrMsg(messages.isEmpty() ? null : String.join(" ", messages));
            dataCount.put(head.getNumber(), detail);
        }
    }

    private Result importRow(HREXPImpEnum head, JSONObject row, Map<HREXPImpEnum, List<JSONObject>> sheets,
            Map<String, String> matchedIds) {
        // Failures here are thrown and caught by importSheets, which counts the row as failed.
        List<String> errors = HReportImportUtil.validate(head, row);
        if (!errors.isEmpty()) {
            throw new KDBizException(String.join(" ", errors));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(head.getNumber());
        long id = row.getLongValue("id");
        String number = row.getString("number");
        // Checked before the exists test, so a number held by a record of another id fails the row
        // even in a non-override import.
        if (helper.query("id", new QFilter("number", "=", number).and(new QFilter("id", "!=", id)).toArray()).length > 0) {
            throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("编码“%1$s”已被系统中的其他数据使用。",
                    "HReportImportPlugin_2", "hrmp-hrptmc-business"), number));
        }
        boolean exists = helper.query("id", new QFilter("id", "=", id).toArray()).length > 0;
        if (exists && !IMPORT_TYPE_OVERRIDE.equals(this.ctx.getOption().get("importtype"))) {
            return Result.SKIP;
        }
        // The head is saved before its children, whose parent field refers to its id.
        helper.saveOne(toRecord(head, row, matchedIds));
        for (HREXPImpEnum child : childrenOf(head)) {
            HRBaseServiceHelper childHelper = new HRBaseServiceHelper(child.getNumber());
            // A stored child that a refused row stands for stays: the one of the row's id, or,
            // when the row names this parent but no usable id, every stored child of the parent.
            List<JSONObject> accepted = new ArrayList<>();
            Set<Long> refusedIds = new HashSet<>();
            boolean keepStored = false;
            for (JSONObject childRow : sheets.getOrDefault(child, Collections.emptyList())) {
                // A child row belongs to this head when its parent cell, as text, equals the
                // head's id.
                boolean ofHead = String.valueOf(id).equals(childRow.getString(child.getParentField()));
                if (HReportImportUtil.validate(child, childRow).isEmpty()) {
                    if (ofHead) {
                        accepted.add(childRow);
                    }
                } else if (HReportImportUtil.isId(childRow.getString("id"))) {
                    refusedIds.add(childRow.getLongValue("id"));
                } else {
                    // A refused row without a usable id protects all stored children of its head.
                    keepStored |= ofHead;
                }
            }
            // Only an existing head has stored children to replace. Example: stored children 11,
            // 12 and 13, file with valid row 11 and refused row 12: 11 and 13 are deleted, 12
            // stays, and 11 is saved again from the file.
            if (exists && !keepStored) {
                QFilter filter = new QFilter(child.getParentField(), "=", id);
                childHelper.deleteByFilter((refusedIds.isEmpty() ? filter
                        : filter.and(new QFilter("id", "not in", refusedIds))).toArray());
            }
            for (JSONObject childRow : accepted) {
                childHelper.saveOne(toRecord(child, childRow, matchedIds));
            }
        }
        // Reports UPDATE for an overwritten record, INSERT for a new one; SKIP was returned
        // earlier.
        return exists ? Result.UPDATE : Result.INSERT;
    }

    /**
     * The child entities whose parent field refers to the head's entity.
     */
    private static List<HREXPImpEnum> childrenOf(HREXPImpEnum head) {
        List<HREXPImpEnum> children = new ArrayList<>();
        for (HREXPImpEnum child : HREXPImpEnum.values()) {
            // Enum values without a parent field are never children; the property comes from the
            // entity metadata cache.
            DynamicProperty property = child.getParentField() == null ? null
                    : EntityMetadataCache.getDataEntityType(child.getNumber()).getProperty(child.getParentField());
            // Child when its parent field is a base-data field pointing at the head's entity.
            if (property instanceof BasedataProp && head.getNumber().equals(((BasedataProp) property).getBaseEntityId())) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Lists the rows of the head's child sheets that break the rules in the head sheet's result:
     * they are not imported.
     */
    private static void listRefusedChildren(HREXPImpEnum head, Map<HREXPImpEnum, List<JSONObject>> sheets,
            List<String> messages) {
        for (HREXPImpEnum child : childrenOf(head)) {
            for (JSONObject childRow : sheets.getOrDefault(child, Collections.emptyList())) {
                // Every invalid row of the child sheet is reported, whichever head it names, once
                // for each head that has this child sheet.
                List<String> errors = HReportImportUtil.validate(child, childRow);
                if (!errors.isEmpty()) {
                    // The sheet's display name is the description before the first "#".
                    messages.add(String.format(Locale.ROOT, ResManager.loadKDString(
                            "“%1$s”第%2$s行未导入：%3$s 系统中同ID的数据保持不变。", "HReportImportPlugin_3",
                            "hrmp-hrptmc-business"), child.getName().getDescription().split("#")[0],
                            childRow.getString(KEY_ROW), String.join(" ", errors)));
                }
            }
        }
    }

    private static DynamicObject toRecord(HREXPImpEnum sheetEnum, JSONObject row, Map<String, String> matchedIds) {
        // Starts from the entity's empty record, so fields without a cell keep that record's
        // defaults.
        DynamicObject record = new HRBaseServiceHelper(sheetEnum.getNumber()).generateEmptyDynamicObject();
        fill(record, row, matchedIds);
        return record;
    }

    /**
     * Sets the record's fields from the row's cells; an entry's cell lists its rows' cells.
     */
    private static void fill(DynamicObject record, JSONObject row, Map<String, String> matchedIds) {
        // Walks the entity's properties, not the row, so extra cells such as the sheet and row
        // tags are ignored unless a property has their name.
        for (DynamicProperty property : record.getDataEntityType().getProperties()) {
            String name = property.getName();
            // Absent columns are left unset, while a present but empty cell sets null below.
            if (!row.containsKey(name)) {
                continue;
            }
            String text = row.getString(name);
            if (property instanceof EntryProp) {
                // The entry cell holds a JSON array of objects; an empty cell adds no entry rows.
                for (Object entryRow : HRStringUtils.isEmpty(text) ? new JSONArray() : JSON.parseArray(text)) {
                    // Entry rows are filled by the same rules, base-data matching included.
                    fill(record.getDynamicObjectCollection(name).addNew(), (JSONObject) entryRow, matchedIds);
                }
                continue;
            }
            Object value = HRStringUtils.isEmpty(text) ? null : text;
            if (value != null && property instanceof BasedataProp) {
                // The key uses the file's number and name cells beside the field. Example: field
                // org with cells org "100", org.number "A01" and org.name "HQ", matched by the
                // user to 200, is set to "200"; an unmatched one keeps "100".
                value = matchedIds.getOrDefault(baseDataKey(((BasedataProp) property).getBaseEntityId(),
                        row.getString(name + ".number"), row.getString(name + ".name")), text);
            }
            record.set(name, value);
        }
    }

    private static String baseDataKey(String entity, String number, String name) {
        // Number and name join the key as given, so a null number becomes "null" there; two
        // references with the same entity, number and name share one entry.
        return entity + "|" + number + "|" + name;
    }

    /**
     * Lets the user match the base data the analysis objects refer to and the store lacks under
     * the file's id, or holds there with another number or name: the list goes to the confirmation page through the application cache, and the
     * import waits for the answer. Only the records that will be saved count. Returns the matched
     * ids by entity, number and name; null when the user cancelled.
     */
    private Map<String, String> confirmBaseData(Map<HREXPImpEnum, List<JSONObject>> sheets) {
        List<ReportImportBaseDataBo> unmatched = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        HRBaseServiceHelper anObjHelper = new HRBaseServiceHelper(HREXPImpEnum.ANALYSEOBJECT.getNumber());
        for (JSONObject row : sheets.getOrDefault(HREXPImpEnum.ANALYSEOBJECT, Collections.emptyList())) {
            // Under a non-override import an existing analysis object is skipped by importRow, so
            // its references are not asked about.
            if (!IMPORT_TYPE_OVERRIDE.equals(this.ctx.getOption().get("importtype"))
                    && anObjHelper.query("id", new QFilter("id", "=", row.getLongValue("id")).toArray()).length > 0) {
                continue;
            }
            for (DynamicProperty property : EntityMetadataCache.getDataEntityType(HREXPImpEnum.ANALYSEOBJECT.getNumber())
                    .getProperties()) {
                // Only base-data fields with a non-empty cell in the row can need matching.
                if (!(property instanceof BasedataProp) || HRStringUtils.isEmpty(row.getString(property.getName()))) {
                    continue;
                }
                String entity = ((BasedataProp) property).getBaseEntityId();
                HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
                String name = property.getName();
                // Skipped when the entity is itself one of the import's sheets, when the store
                // already holds the same record, or when the same key was already listed.
                if (HREXPImpEnum.of(entity) != null || isSameRecord(helper, row, name)
                        || !seen.add(baseDataKey(entity, row.getString(name + ".number"), row.getString(name + ".name")))) {
                    continue;
                }
                ReportImportBaseDataBo baseDataBo = new ReportImportBaseDataBo();
                baseDataBo.setBaseDataNum(entity);
                baseDataBo.setOriginNumber(row.getString(name + ".number"));
                baseDataBo.setOriginName(row.getString(name + ".name"));
                baseDataBo.setFromFunction(ReportImportBaseDataBo.FromFunction.ANALYSEOBJECT);
                // A stored record with the file's number is offered as the default match, with its
                // id and name.
                DynamicObject[] byNumber = helper.query("id,name",
                        new QFilter("number", "=", baseDataBo.getOriginNumber()).toArray());
                if (byNumber.length > 0) {
                    baseDataBo.setNumberMatched(true);
                    baseDataBo.setCurrentId(byNumber[0].getString("id"));
                    baseDataBo.setCurrentName(byNumber[0].getString("name"));
                }
                unmatched.add(baseDataBo);
            }
        }
        Map<String, String> matchedIds = new HashMap<>();
        // With nothing to match no page is shown, and fill keeps the file's ids.
        if (unmatched.isEmpty()) {
            return matchedIds;
        }
        IAppCache appCache = AppCache.get(HReportImportUtil.APP_CACHE);
        // The cache keys come from the util's suffix helper, so the confirmation page must build
        // the same keys to find the list and answer.
        appCache.put(HReportImportUtil.getImportCacheKeySuffix("HR_REPORT_IMP_BaseDataId"),
                SerializationUtils.toJsonString(unmatched));
        // Polls every 200 ms until the page sets the notify flag to "true", or the import is
        // suspended.
        while (!"true".equals(appCache.get(HReportImportUtil.getImportCacheKeySuffix("notify"))) && !isSuspended()) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                // An interrupted wait is treated as a cancellation.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        String result = appCache.get(HReportImportUtil.getImportCacheKeySuffix("HR_REPORT_IMP_baseDataIdResult"));
        // A suspension or an empty answer also counts as cancelled, and importSheets saves
        // nothing.
        if (isSuspended() || HRStringUtils.isEmpty(result)) {
            return null;
        }
        for (ReportImportBaseDataBo baseDataBo : JSON.parseArray(result, ReportImportBaseDataBo.class)) {
            // Keyed like fill's lookup, so the chosen current id replaces the file's id for each
            // reference with this entity, number and name.
            matchedIds.put(baseDataKey(baseDataBo.getBaseDataNum(), baseDataBo.getOriginNumber(),
                    baseDataBo.getOriginName()), baseDataBo.getCurrentId());
        }
        return matchedIds;
    }

    /**
     * Whether the store holds the record the row's base-data field refers to: one under the
     * file's id whose number and name, where the file gives them, are the file's.
     */
    private static boolean isSameRecord(HRBaseServiceHelper helper, JSONObject row, String field) {
        // The row's field cell holds the file's id, read as a long.
        DynamicObject[] stored = helper.query("id,number,name", new QFilter("id", "=", row.getLongValue(field)).toArray());
        // A number or name the file omits counts as matching, and a stored null compares as an
        // empty string.
        return stored.length > 0 && Stream.of("number", "name").allMatch(key -> !row.containsKey(field + "." + key)
                || Objects.toString(stored[0].getString(key), "").equals(row.getString(field + "." + key)));
    }

    /**
     * Whether the user stopped this import on its progress page.
     */
    private boolean isSuspended() {
        // Any value under the form-and-log key means suspended; the page that sets it builds the
        // same key.
        return AppCache.get(HReportImportUtil.APP_CACHE)
                .get("IMPT_SUSPEND_" + this.ctx.getBillFormId() + "_" + this.ctx.getLogId()) != null;
    }
}
