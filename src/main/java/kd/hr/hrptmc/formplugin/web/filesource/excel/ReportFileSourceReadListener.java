/*
 * Reads an uploaded sample spreadsheet row by row as an EasyExcel listener, turning the header
 * into data-store field definitions and each data row into an ImportBillData placed on the import
 * queue. invokeHead runs first and fills headMap and importInfo's fields in step, naming each
 * field from its column index. invoke then checks each row, infers column types from rows up to
 * index 200 through lastFieldTypeMap, and converts the row into JSON. After index 200 the inferred
 * types are fixed, and later values must match them. doAfterAllAnalysed marks the path resolved,
 * checks that some row had content and gives any still-untyped column a text type.
 */
package kd.hr.hrptmc.formplugin.web.filesource.excel;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.enums.CellExtraTypeEnum;
import com.alibaba.excel.metadata.Cell;
import com.alibaba.excel.metadata.CellExtra;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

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

/**
 * @Description 上传样例数据侦听类
 */
public class ReportFileSourceReadListener implements ReadListener<Map<Integer, String>> {
    private final ImportContext conf;
    private final String url;
    /**
     * Taken from conf for this file's path in the constructor; parsed rows are handed over through
     * it, and offers wait up to 30 minutes while it has no room.
     */
    private final LinkedBlockingQueue<ImportBillData> dataQueue;
    private final ImportLogger importLogger;
    private final ReportFileSourceImportInfo importInfo;

    /**
     * 当前excel行索引
     */
    private int currentRowIndex = 0;
    /**
     * 上一次放入的行索引
     */
    private int lastStartRowNum = 0;
    /**
     * 表头信息，key为index，value为内容
     */
    private final Map<Integer, String> headMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * 入库校验handler
     */
    private final ReportFileSourceValidateHandler validateHandler;
    /**
     * 文件总行数：即有效行数（非空行）
     */
    private int effectiveRowCount = 0;
    /**
     * 前缀
     */
    private static final String FIELD_NAME_PREFIX = "field";
    /**
     * 读取范围内最后一行的当前列的数据类型
     */
    private final Map<Integer, ReportDataStoreType> lastFieldTypeMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 匹配正负数做小数的数字
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^([-+])?\\d+(\\.\\d+)?$");

    public ReportFileSourceReadListener(ImportContext conf,
                                        String path,
                                        ReportFileSourceImportInfo importInfo,
                                        ImportLogger importLogger) {
        this.conf = conf;
        this.url = path;
        this.dataQueue = this.conf.getDataQueue(url);
        this.importLogger = importLogger;
        this.importInfo = importInfo;
        this.validateHandler = new ReportFileSourceValidateHandler(importLogger);
    }

    @Override
    public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {

        // The logger's total is set from the approximate row count the reader reports, before any
        // data row arrives.
        importLogger.setTotal(context.readSheetHolder().getApproximateTotalRowNumber());
        List<String> heads = Lists.newArrayListWithCapacity(10);
        headMap.forEach((colIndex,head) -> {
            // Header text falls back from the string value to the number value, then to an empty
            // string; e.g. a numeric header 12 is kept as "12".
            String headStr = (HRStringUtils.isNotEmpty(head.getStringValue())
                    ? head.getStringValue()
                    : (head.getNumberValue() == null ? "" : String.valueOf(head.getNumberValue())));
            // Blank headers are skipped, so such a column gets no headMap entry and no field, and
            // its cells are never read as data.
            if (HRStringUtils.isNotEmpty(headStr)) {
                //表头名称校验
                validateHandler.validateHeadName(headStr,heads,0,colIndex);
                // heads is passed to validateHeadName before this add, so at that point it holds
                // only the earlier headers of the sheet.
                heads.add(headStr);
                //添加到headMap中
                this.headMap.put(colIndex,headStr);
                ReportDataStoreFieldBo fieldBo = new ReportDataStoreFieldBo();
                fieldBo.setFieldDisplayName(headStr);
                // Field names come from the column index, e.g. column 3 becomes "field3". The
                // fields list is filled in header order, and later code finds a column's field
                // by this name.
                fieldBo.setFieldName(FIELD_NAME_PREFIX + colIndex);
                // Each header put into this.headMap also adds a field here, so getFieldByColIndex
                // finds a field for every headMap key.
                importInfo.getFields().add(fieldBo);
            }
        });
        //表头名称是否为空校验
        validateHandler.validateHeadIsEmpty(this.headMap.values());
        //表头列数校验
        validateHandler.validateHeadCount(headMap.size(),0);
    }


    @Override
    public void invoke(Map<Integer, String> row, AnalysisContext analysisContext) {
        //表头为空则跳过读取数据，直接返回
        if (this.headMap.size() == 0){
            // With no non-blank header there are no fields, so every data row is dropped here.
            return;
        }

        //excel行信息，可获取单元格长度，单元格formatter等信息
        Map<Integer, Cell> cellMap = analysisContext.readSheetHolder().getCellMap();
        // currentRowIndex is shared state that transferData and the type checks read during this
        // call.
        currentRowIndex = analysisContext.readSheetHolder().getRowIndex();
        // Row validation runs before hasErrorLine, so anything recorded under this row index in
        // the logger's cache by then keeps the row out of type inference and out of the queue.
        validateRow(cellMap,row);
        //对前200行收集字段信息（字段类型）
        if (currentRowIndex <= 200 && !hasErrorLine(currentRowIndex)) {
            // Type inference only uses rows with index up to 200; after that transferData checks
            // values against these types.
            parseRowDataGenerateFieldMsg(cellMap,row);

            //对单一列的的字段类型进行二次最终校验
            if (currentRowIndex == 200) {
                // At index 200, columns still without a type become text, so later rows have a
                // type to compare against.
                handleNullCol();
            }
        }
        JSONObject rowEntity = new JSONObject();
        if (!hasErrorLine(currentRowIndex)) {
            JSONObject rowObj = new JSONObject();
            parseRowData(cellMap,row,rowEntity);
            rowObj.put("data", rowEntity);
            rowObj.put("rownum", currentRowIndex);
            // The queued ImportBillData holds the JSON with data and rownum, and takes
            // currentRowIndex and currentRowIndex + 1 as its indices.
            this.addBillData(new ImportBillData(rowObj, currentRowIndex, currentRowIndex + 1, null));
        }
    }

    /**
     * 对单一列的的字段类型进行二次最终校验
     */
    private void handleNullCol(){
        List<ReportDataStoreFieldBo> fields = importInfo.getFields();
        for (ReportDataStoreFieldBo field : fields) {
            // Only fields still without a type change; a column whose cells were missing in every
            // row seen ends up as NVARCHAR with text defaults.
            if (null == field.getType()){
                field.setType(ReportDataStoreType.NVARCHAR);
                setFieldProp(field);
            }
        }
    }

    /**
     * 校验每行数据
     */
    private void validateRow(Map<Integer,Cell> cellMap,Map<Integer, String> row){
        // A row counts once toward effectiveRowCount when any of its cells holds a non-empty
        // string; a row with only empty cells adds nothing.
        boolean effective = false;
        for (Map.Entry<Integer, Cell> cellEntry : cellMap.entrySet()) {
            Cell cell = cellEntry.getValue();
            if (null == cell){
                continue;
            }
            String stringValue = row.get(cellEntry.getKey());
            if (!effective && HRStringUtils.isNotEmpty(stringValue)){
                effective = true;
                effectiveRowCount++;
            }
            //是否包含公式校验
            validateHandler.validateContainsFormula(cell);
            //值的长度限制校验
            if (stringValue == null){
                // Null values skip the length check and the per-column maximum; fieldLengthMap
                // keeps the longest string length per column index, e.g. "ab" then "abcde" in
                // column 2 leaves 5.
                continue;
            }
            //值长度校验
            validateHandler.validateValueLength(stringValue,cell.getRowIndex());
            //计算每列的最大值
            importInfo.getFieldLengthMap().merge(cell.getColumnIndex(),stringValue.length(),Math::max);
        }
    }


    @Override
    public void extra(CellExtra extra, AnalysisContext context) {
        // Only merged-cell extras are reported; the entry is logged under the extra's row index,
        // and its message quotes the first row index of the merge.
        if (extra.getType() == CellExtraTypeEnum.MERGE) {
            this.importLogger.log(extra.getRowIndex(), String.format(
                    ResManager.loadKDString("文件内第%s行存在合并单元格，无法解析。",
                    "ReportFileSourceReadListener_1", "hrmp-hrptmc-formplugin",
                    new Object[0]), extra.getFirstRowIndex()));
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        // The path is marked resolved before the empty-sheet check and the last pass over untyped
        // columns.
        this.conf.setResolveComplete(this.url);
        //校验是否为空表格(需要在最后置完成)
        validateHandler.validateSheetIsEmpty(effectiveRowCount);
        //对单一列的的字段类型进行二次最终校验
        handleNullCol();
    }

    /**
     * 解析前200条数据，设置ReportDataStoreFieldBo字段信息
     */
    private void parseRowDataGenerateFieldMsg(Map<Integer, Cell> cellMap,Map<Integer, String> row) {
        if (importInfo.getFields().isEmpty()) {
            return;
        }
        // The loop walks the header columns and finds each column's field by its name.
        for (Integer colIndex : this.headMap.keySet()) {
            Cell cell = cellMap.get(colIndex);
            // Every headMap key has a field from invokeHead, so this lookup finds one.
            ReportDataStoreFieldBo fieldBo = getFieldByColIndex(colIndex);
            String stringValue = row.get(colIndex);
            // The type is written on every row up to index 200, so the field keeps the latest
            // result of getDataType, which stays NVARCHAR once it turns to that.
            ReportDataStoreType dataType = getDataType(colIndex,cell,stringValue);
            fieldBo.setType(dataType);
            setFieldProp(fieldBo);
        }
    }

    /**
     * Linear search over the fields by the name built from the column index; returns null when no
     * field has that name.
     */
    private ReportDataStoreFieldBo getFieldByColIndex(int colIndex) {
        String fieldName = FIELD_NAME_PREFIX + colIndex;
        for (ReportDataStoreFieldBo field : importInfo.getFields()) {
            if (fieldName.equals(field.getFieldName())) {
                return field;
            }
        }
        return null;
    }

    /**
     * 获取数据类型
     * @param index 列index
     * @param cell  当前行的cell
     * @param stringValue 当前值
     * @return 数据类型
     */
    private ReportDataStoreType getDataType(int index,Cell cell,String stringValue){
        ReadCellData cellData = (ReadCellData)cell;
        // lastFieldTypeMap holds the first type seen for the column, or NVARCHAR once types have
        // disagreed; NVARCHAR is final.
        ReportDataStoreType lastType = this.lastFieldTypeMap.get(index);
        if (lastType == ReportDataStoreType.NVARCHAR){
            return ReportDataStoreType.NVARCHAR;
        }
        // A missing cell leaves the column's type as it was, which is null if no cell has been
        // seen yet.
        if (null == cell){
            return lastType;
        }
        ReportDataStoreType currentType = ReportDataStoreType.NVARCHAR;

        // A NUMBER cell is DATETIME if its string parses as a date; otherwise it is DECIMAL when
        // shorter than 12 characters, e.g. "12345678901", and stays NVARCHAR at 12 or more. Cell
        // types other than NUMBER and DATE are text.
        if (cellData.getType() == CellDataTypeEnum.NUMBER){
            Date date = null;
            try {
                date = ReportFileSourceDateUtils.parseDate(stringValue);
                if (null == date){
                    throw new Exception();
                }
            }catch (Exception e){
            }
            if (null == date){
                if (stringValue.length() < 12){
                    //长度不超过11位的数字按数值处理
                    currentType = ReportDataStoreType.DECIMAL;
                }
            }else {
                currentType = ReportDataStoreType.DATETIME;
            }

        }else if (cellData.getType() == CellDataTypeEnum.DATE){
            currentType = ReportDataStoreType.DATETIME;
        }

        // The first type seen is recorded; a later different type turns the column to NVARCHAR for
        // good, e.g. 5, 7, then a text cell gives DECIMAL, DECIMAL, NVARCHAR, and later numbers
        // also give NVARCHAR.
        if (null == lastType){
            lastType = currentType;
            this.lastFieldTypeMap.put(index,lastType);
        }
        if (currentType == lastType){
            return currentType;
        }
        this.lastFieldTypeMap.put(index,ReportDataStoreType.NVARCHAR);
        return ReportDataStoreType.NVARCHAR;
    }

    /**
     * 根据字段类型设置字段属性
     */
    private void setFieldProp(ReportDataStoreFieldBo fieldBo) {
        ReportDataStoreType type = fieldBo.getType();
        if (type == null) {
            return;
        }
        // Text fields get a quoted-space default, no nulls and length 255; decimals default to 0
        // and disallow null; date-times allow null and have no default; other types are left as
        // they are.
        switch (type) {
            case NVARCHAR:
                fieldBo.setType(ReportDataStoreType.NVARCHAR);
                fieldBo.setDefaultVal("' '");
                fieldBo.setAllowNull(false);
                fieldBo.setLength(255);
                break;
            case DECIMAL:
                fieldBo.setDefaultVal("0");
                fieldBo.setAllowNull(false);
                break;
            case DATETIME:
                fieldBo.setDefaultVal(null);
                fieldBo.setAllowNull(true);
                break;
            default:
                break;
        }
    }

    /**
     * 解析行数据
     *
     * @param row 单行数据，key: 表格中的列，value: 表格中列的值
     */
    private void parseRowData(Map<Integer, Cell> cellMap,Map<Integer, String> row, JSONObject rowEntity) {
        // Only header columns are emitted, so cells beyond the header are ignored, and a column
        // with no cell yields a null originData.
        for (Map.Entry<Integer, String> headEntry : this.headMap.entrySet()) {
            Integer idx = headEntry.getKey();
            // The JSON key comes from ReportFileSourceService for the column index, not from the
            // field list.
            String fieldName = ReportFileSourceService.getInstance().getFieldName(idx);
            //数据类型转换
            Object data = transferData(cellMap.get(idx),row.get(idx));
            JSONObject dataJson = new JSONObject();
            //解析后格式化前的数据
            dataJson.put("originData",data);
            dataJson.put("stringData",row.get(idx));
            rowEntity.put(fieldName, dataJson);
        }
    }

    /**
     * 数据类型转换
     * @param stringValue 单元格的字符串值
     * @return Object
     */
    private Object transferData(Cell cell,String stringValue) {
        // Without a cell the value is null and the type check after row 200 is skipped.
        if (null == cell){
            return null;
        }
        Object result = null;
        ReadCellData readCellData = (ReadCellData)cell;
        CellDataTypeEnum cellType = readCellData.getType();
        // A NUMBER cell becomes a Date when its string parses as one, else a Double, except
        // strings longer than 11 characters, which stay strings; this matches the 12-character
        // cutoff in getDataType.
        if (cellType == CellDataTypeEnum.NUMBER){
            try {
                result = ReportFileSourceDateUtils.parseDate(stringValue);
                if (null == result){
                    throw new Exception();
                }
            }catch (Exception e){
            }
            if (null == result){
                //值超过11位则返回字符串
                if (stringValue.length() > 11){
                    result = stringValue;
                }else {
                    result = readCellData.getNumberValue().doubleValue();
                }
            }
        }else if (cellType == CellDataTypeEnum.DATE){
            try {
                result = ReportFileSourceDateUtils.parseDate(stringValue);
                if (null == result){
                    throw new Exception();
                }
            }catch (Exception e){
            }
        }
        // Anything not converted, such as text cells or DATE cells whose string did not parse,
        // falls back to the raw string.
        if (null == result){
            result = stringValue;
        }

        //前200之后的解析字段类型相比较是否一致
        if (currentRowIndex > 200){
            ReportDataStoreFieldBo dataStoreFieldBo = getFieldByColIndex(cell.getColumnIndex());
            if (null != result && getTypeByData(result) != dataStoreFieldBo.getType()){
                //前200条以文本类型为准
                if (dataStoreFieldBo.getType() == ReportDataStoreType.NVARCHAR){
                    return stringValue;
                }
                throw  new KDBizException(String.format(
                        ResManager.loadKDString("”%1$s“列的第%2$s行的数据类型与前200行数据类型不匹配。",
                        "ReportFileSourceReadListener_2", "hrmp-hrptmc-formplugin",
                        new Object[0]),
                        dataStoreFieldBo.getFieldDisplayName(),currentRowIndex));
            }
        }
        return result;
    }

    /**
     * 根据数据获取数据类型
     * @param data
     * @return 数据类型
     */
    private ReportDataStoreType getTypeByData(Object data) {
        // Maps a converted value back to a store type; any other class gives null, which counts as
        // a mismatch against a typed column.
        if (data instanceof Double){
            return ReportDataStoreType.DECIMAL;
        }else if (data instanceof String){
            return ReportDataStoreType.NVARCHAR;
        }else if (data instanceof  Date){
            return ReportDataStoreType.DATETIME;
        }
        return  null;
    }

    private boolean hasErrorLine(Integer rowIndex) {
        // A row counts as failed when the logger's cache has an entry keyed by its index.
        Set<Integer> errorExcelLineSet = this.importLogger.getLogCache().keySet();
        return !CollectionUtils.isEmpty(errorExcelLineSet) && errorExcelLineSet.contains(rowIndex);
    }

    private void addBillData(ImportBillData billData) {
        boolean result = false;

        try {
            // The KDBizException thrown on a timeout is also caught below, so a timeout and an
            // interruption are both reported with the parse-thread message.
            result = this.dataQueue.offer(billData, 30L, TimeUnit.MINUTES);
            if (!result) {
                throw new KDBizException(ResManager.loadKDString("导入数据的缓存池异常。",
                        "ReportFileSourceReadListener_3", "hrmp-hrptmc-formplugin",
                        new Object[0]));
            }
        } catch (Throwable e) {
            throw new KDBizException(ResManager.loadKDString("解析线程异常。",
                    "ReportFileSourceReadListener_4", "hrmp-hrptmc-formplugin",
                    new Object[0]));
        }
        // Progress is reported for the first queued row and then each time the end index has moved
        // 500 or more since the last report; e.g. reports at end index 2, then at 502.
        if (lastStartRowNum == 0 || (billData.getEndIndex() - lastStartRowNum) >= 500){
            this.conf.feedbackProgress(0, this.conf.getLogger(this.url), null);
            //更新上行索引
            lastStartRowNum = billData.getEndIndex();
        }
    }



}
