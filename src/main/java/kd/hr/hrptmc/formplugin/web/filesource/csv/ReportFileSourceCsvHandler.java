/*
 * Turns a parsed CSV file into import rows and a column schema. The first record supplies the
 * headers, and one field is built for each non-blank header. Records 2 to 201 are scanned to infer
 * each field's type (decimal, datetime or text), and any field still untyped is made text. Every
 * data record is converted into typed and string values for each field and pushed onto the import
 * context's queue for a consumer. After record 201, values must match the inferred type. The
 * handler keeps per-file state and expects startDocument, then the records in order, then
 * endDocument.
 */
package kd.hr.hrptmc.formplugin.web.filesource.csv;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreType;
import kd.hr.hrptmc.business.filesource.ReportFileSourceImportInfo;
import kd.hr.hrptmc.business.filesource.ReportFileSourceService;
import kd.hr.hrptmc.formplugin.web.filesource.ReportFileSourceValidateHandler;
import kd.hr.hrptmc.formplugin.web.filesource.util.ReportFileSourceDateUtils;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class ReportFileSourceCsvHandler implements ICsvHandler {
    private static final String HRPTMC_FORMPLUGIN = "hrmp-hrptmc-formplugin";

    private final String url;
    private final ImportContext ctx;
    private final ReportFileSourceImportInfo importInfo;
    private final ImportLogger importLogger;
    private final LinkedBlockingQueue<ImportBillData> dataQueue;
    private final ReportFileSourceValidateHandler validateHandler;
    /**
     * One-based record number of the record being handled; record 1 is the header.
     */
    private int currentRowIndex = 0;
    private int effectiveRowCount = 0; // 首个Sheet有效的行数
    /**
     * Names of the non-blank header cells, in file order. Index i matches field i in importInfo
     * and file position headPositions.get(i).
     */
    private final List<String> heads = Lists.newArrayListWithCapacity(10);
    // 表头非空列在文件中的位置
    private final List<Integer> headPositions = Lists.newArrayListWithCapacity(10);

    private static final String FIELD_NAME_PREFIX = "field";


    /**
     * 各列上一次判定的类型
     */
    private final Map<Integer, ReportDataStoreType> lastFieldTypeMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 正则表达式匹配数字
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^([-+])?\\d+(\\.\\d+)?$");

    public ReportFileSourceCsvHandler(ImportContext ctx, String url, ReportFileSourceImportInfo importInfo, ImportLogger logger) {
        this.ctx = ctx;
        this.url = url;
        this.importInfo = importInfo;
        this.importLogger = logger;
        // Rows go to the data queue the import context holds for this url, and endDocument later
        // marks the same url as resolved.
        this.dataQueue = ctx.getDataQueue(url);
        this.validateHandler = new ReportFileSourceValidateHandler(logger);
    }

    @Override
    public void startDocument(CSVParser csvParser) {
        // The reader calls this after getRecords has consumed the whole file, so the parser's
        // record number equals the record count, header included. For example, a header plus 3
        // rows sets a total of 4.
        this.importLogger.setTotal((int) csvParser.getRecordNumber());
    }

    @Override
    public void handle(final CSVRecord row) {
        if (row == null) {
            return;
        }
        // Commons CSV numbers records from 1, so record 1 is the header and data starts at record
        // 2.
        this.currentRowIndex = (int) row.getRecordNumber();
        if (currentRowIndex == 1) {
            // 第一行是表头，特殊处理
            handleCsvHead(row);
            validateHandler.validateHeadIsEmpty(heads);
        } else {
            // 第二行及以后的数据
            List<String> data = handleCsvData(row);
            // 构建列的真实类型
            if ((currentRowIndex <= 201) && !hasErrorLine(currentRowIndex)) {
                // Only the first 200 data rows (records 2 to 201) drive type inference. Rows that
                // already hold a logged error are left out, so their values do not shape the
                // schema.
                parseRowDataGenerateFieldMsg(data);
                // 处理根据数据生成字段类型的空列
                if (currentRowIndex == 201) {
                    // Inference ends at record 201, so columns that were empty throughout become
                    // text here. Shorter files get the same step in endDocument.
                    handleNullCol();
                }
            }
            // 处理数据
            JSONObject rowEntity = new JSONObject();
            JSONObject rowObj = new JSONObject();
            parseRowData(row, rowEntity);
            rowObj.put("data", rowEntity);
            rowObj.put("rownum", currentRowIndex);
            // Every data row is queued, including rows used for inference and rows carrying logged
            // errors.
            addBillData(new ImportBillData(rowObj, currentRowIndex, currentRowIndex + 1, null));
        }
    }

    private void handleCsvHead(CSVRecord row) {
        // Example: header cells Name, blank, Age give heads [Name, Age] and headPositions [0, 2].
        // colIndex counts only named cells, so Age is reported as column 1.
        int colIndex = 0;
        int position = 0;
        for (String head : row) {
            // Blank header cells are skipped and get no field; data cells are read from the
            // positions of the named header cells.
            if (HRStringUtils.isEmpty(head)) {
                position++;
                continue;
            }
            validateHandler.validateHeadName(head, heads, (int) row.getRecordNumber(), colIndex);
            colIndex++;
            heads.add(head);
            headPositions.add(position++);
        }
        // The count limit is checked only after all named headers are collected. Fields are built
        // even when the checks logged errors.
        validateHandler.validateHeadCount(heads.size(), (int) row.getRecordNumber());
        buildFieldInfo();
    }

    private List<String> handleCsvData(CSVRecord csvRecord) {
        List<String> data = Lists.newArrayListWithExpectedSize(heads.size());
        int colIndex = 0;
        boolean effective = false;
        for (int position : headPositions) {
            // Cells under blank header cells and past the header width are ignored. Short rows
            // yield fewer values, and inference covers only the columns present.
            if (position >= csvRecord.size()) {
                // 超过本行列数，不处理
                break;
            }
            String value = csvRecord.get(position);
            // 去掉前后空格
            if (HRStringUtils.isNotEmpty(value)) {
                value = value.trim();
            }
            // A row counts as effective once, at its first non-empty value. endDocument reports an
            // empty sheet when no row had one.
            if (!effective && HRStringUtils.isNotEmpty(value)) {
                effective = true;
                this.effectiveRowCount++;
            }
            int recordNumber = (int) csvRecord.getRecordNumber();
            validateHandler.validateValueLength(value, recordNumber);
            // Keeps, for each field index, the longest value seen in any row, not only in the
            // first 200 rows.
            importInfo.getFieldLengthMap().merge(colIndex, value.length(), Math::max);
            colIndex++;
            data.add(value);
        }
        return data;
    }

    private void parseRowDataGenerateFieldMsg(List<String> data) {
        if (data.isEmpty()) {
            return;
        }
        for (int colIndex = 0; colIndex < data.size(); colIndex++) {
            // Fields were built in header order, so data index colIndex maps to the same field.
            // The type is rewritten on every sampled row with the sticky result of getDataType.
            ReportDataStoreFieldBo fieldBo = this.importInfo.getFields().get(colIndex);
            ReportDataStoreType dataType = getDataType(colIndex, data.get(colIndex));
            fieldBo.setType(dataType);
            setFieldProp(fieldBo);
        }
    }

    private void setFieldProp(ReportDataStoreFieldBo fieldBo) {
        ReportDataStoreType type = fieldBo.getType();
        // A null type is left untouched; this happens for a column whose sampled values have all
        // been empty so far.
        if (type == null) {
            return;
        }
        switch (type) {
            // Text columns get a single-space default, are not nullable and hold up to 255
            // characters, the same limit that validateValueLength logs.
            case NVARCHAR:
                fieldBo.setType(ReportDataStoreType.NVARCHAR);
                fieldBo.setDefaultVal("' '");
                // 不可为空
                fieldBo.setAllowNull(false);
                // 255
                fieldBo.setLength(255);
                break;
            case DECIMAL:
                fieldBo.setDefaultVal("0");
                fieldBo.setAllowNull(false);
                break;
            case DATETIME:
                fieldBo.setDefaultVal(null);
                // 可以为空
                fieldBo.setAllowNull(true);
                break;
            default:
                break;
        }
    }

    private void handleNullCol() {
        List<ReportDataStoreFieldBo> fields = this.importInfo.getFields();
        // Any field still without a type, because none of its sampled values was non-empty, is
        // made text with text defaults.
        for (ReportDataStoreFieldBo field : fields) {
            if (field.getType() == null) {
                field.setType(ReportDataStoreType.NVARCHAR);
                setFieldProp(field);
            }
        }
    }

    private ReportDataStoreType getDataType(int index, String value) {
        // The type for each column is sticky: the first non-empty value fixes it, an empty value
        // keeps it, and any later disagreement locks the column to text for good. Example: 12,
        // empty, 3.5 stay DECIMAL; a following abc turns the column NVARCHAR, and later numbers
        // cannot change it back.
        ReportDataStoreType lastType = lastFieldTypeMap.get(index);

        // 已判定为文本的列不再改变
        if (lastType == ReportDataStoreType.NVARCHAR) {
            return ReportDataStoreType.NVARCHAR;
        }
        // 为空时，沿用上一个类型即可
        if (value == null || value.isEmpty()) {
            return lastType;
        }

        ReportDataStoreType currentType = ReportDataStoreType.NVARCHAR;
        if (NUMBER_PATTERN.matcher(value).matches()) {
            // 为数字，且长度小于12位，表建Decimal类型，否则表建文本
            if (value.length() < 12) {
                currentType = ReportDataStoreType.DECIMAL;
            }
        } else if (value.contains("E") || value.contains("e")) {
            // 科学计数法，表建文本
        } else {
            // Values containing E or e never reach date parsing. Anything the date parser rejects,
            // or returns null for, stays text.
            try {
                Date date = ReportFileSourceDateUtils.parseDate(value);
                if (date != null) {
                    currentType = ReportDataStoreType.DATETIME;
                }
            } catch (ParseException ignored) {
            }
        }
        // The first typed value seeds the map, so the comparison below then succeeds for it.
        if (lastType == null) {
            lastType = currentType;
            lastFieldTypeMap.put(index, lastType);
        }
        if (currentType == lastType) {
            return currentType;
        } else {
            lastFieldTypeMap.put(index, ReportDataStoreType.NVARCHAR);
            return ReportDataStoreType.NVARCHAR;
        }
    }

    private void buildFieldInfo() {
        // Field names are the field prefix plus the header index, so duplicate or unusual header
        // text does not affect them; the header text is only the display name.
        for (int i = 0; i < heads.size(); i++) {
            ReportDataStoreFieldBo fieldBo = new ReportDataStoreFieldBo();
            String fieldName = heads.get(i);
            fieldBo.setFieldDisplayName(fieldName);
            fieldBo.setFieldName(FIELD_NAME_PREFIX + i);
            this.importInfo.getFields().add(fieldBo);
        }
    }

    private void parseRowData(CSVRecord row, JSONObject rowEntity) {
        for (int idx = 0; idx < heads.size(); idx++) {
            // Field keys come from ReportFileSourceService by index. Each field stores the typed
            // originData and a stringData copy.
            String fieldName = ReportFileSourceService.getInstance().getFieldName(idx);
            // Cells missing from a short row are read as empty.
            String value = headPositions.get(idx) < row.size() ? row.get(headPositions.get(idx)) : "";
            // 去掉前后空格
            if (HRStringUtils.isNotEmpty(value)) {
                value = value.trim();
            }
            JSONObject dataJson = new JSONObject();
            dataJson.put("originData", transferValue(value, idx));
            dataJson.put("stringData", transferStringValue(value));
            rowEntity.put(fieldName, dataJson);
        }
    }

    private Object transferValue(String value, int colIndex) {
        // Conversion mirrors getDataType. A number of up to 11 characters becomes a Double and a
        // longer one stays text. E notation becomes a plain decimal string, for example 1.5E3
        // gives 1500. Otherwise a date parse is tried, and if that fails the raw string is kept.
        Object result = null;
        // 转数字
        if (NUMBER_PATTERN.matcher(value).matches()) {
            if (value.length() > 11) {
                // 超过11位，以文本存储
                result = value;
            } else {
                result = Double.parseDouble(value);
            }
        } else if (value.contains("E") || value.contains("e")) {
            // 科学计数法，以文本存储但转字符串
            try {
                BigDecimal bd = new BigDecimal(value);
                result = bd.toPlainString();
            } catch (Exception ignored) {
            }
        } else {
            try {
                result = ReportFileSourceDateUtils.parseDate(value);
                if (result == null) {
                    throw new Exception();
                }
            } catch (Exception ignored) {
            }
        }
        if (result == null) {
            result = value;
        }
        // 前两百行基于数据生成类型，之后的数据需要与之前保持一致
        if (this.currentRowIndex > 201 && !value.isEmpty()) {
            // From record 202 on, a non-empty value's converted type must equal the field's
            // inferred type; empty values are exempt.
            ReportDataStoreFieldBo dataStoreFieldBo = importInfo.getFields().get(colIndex);
            if (getTypeByData(result) != dataStoreFieldBo.getType()) {
                // 类型不一样，如果表字段是文本型，所有数据都是按照字符串处理，否则抛异常
                if (dataStoreFieldBo.getType() == ReportDataStoreType.NVARCHAR) {
                    // Text fields accept any value, returned as the raw trimmed string rather than
                    // the converted Double or Date.
                    return value;
                }

                // Any other mismatch, for example abc in a DECIMAL column, throws and stops the
                // parse, naming the column and the row.
                throw new KDBizException(String.format(
                        ResManager.loadKDString("”%1$s“列的第%2$s行的数据类型与前200行数据类型不匹配。",
                                "ReportFileSourceCsvHandler_3", HRPTMC_FORMPLUGIN, new Object[0]),
                        dataStoreFieldBo.getFieldDisplayName(), this.currentRowIndex));
            }
        }
        return result;
    }

    private ReportDataStoreType getTypeByData(Object data) {
        // Maps converted Java types back to store types. E-notation results are Strings, so they
        // match text fields.
        if (data instanceof Double) {
            return ReportDataStoreType.DECIMAL;
        }
        if (data instanceof String) {
            return ReportDataStoreType.NVARCHAR;
        }
        if (data instanceof Date) {
            return ReportDataStoreType.DATETIME;
        }
        return null;
    }

    private String transferStringValue(String value) {
        String result = value;
        // Only E notation is rewritten; a value like Email fails BigDecimal and is kept as it is.
        if (value.contains("E") || value.contains("e")) {
            // 科学计数法，以文本存储但转字符串
            try {
                BigDecimal bd = new BigDecimal(value);
                result = bd.toPlainString();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    private void addBillData(ImportBillData billData) {
        try {
            // Blocks up to 30 minutes for queue space, so parsing waits on a slower consumer. The
            // timeout exception is thrown inside the try, so a timeout, an interruption and any
            // other failure all surface as the parse-thread exception.
            if (!dataQueue.offer(billData, 30, TimeUnit.MINUTES)) {
                throw new KDBizException(ResManager.loadKDString("导入数据的缓存池异常。", "ReportFileSourceCsvHandler_1",
                        HRPTMC_FORMPLUGIN, new Object[0]));
            }
        } catch (Throwable e) {
            throw new KDBizException(ResManager.loadKDString("解析线程异常。", "ReportFileSourceCsvHandler_2",
                    HRPTMC_FORMPLUGIN, new Object[0]));
        }
    }

    private boolean hasErrorLine(int rowNum) {
        // 判断是否有错误行，有错误行需要跳过
        Set<Integer> errorExcelLineSet = importLogger.getLogCache().keySet();
        return !CollectionUtils.isEmpty(errorExcelLineSet) && errorExcelLineSet.contains(rowNum);
    }

    @Override
    public void endDocument() {
        // Marks this url's data as resolved, then checks for an empty sheet and types columns that
        // were never typed. The last step matters for files with fewer than 200 data rows.
        this.ctx.setResolveComplete(this.url);
        validateHandler.validateSheetIsEmpty(this.effectiveRowCount);
        handleNullCol();
    }
}
