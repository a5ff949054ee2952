/*
 * Writes report grids into a streaming Excel workbook, building each sheet across one or more
 * export calls (batches). On the first batch, the header is built from the nested head-row tree.
 * Each header cell first holds a unique field key, so equal keys can be merged into spanning
 * regions, and is then replaced by its caption from keyCaptionMap. Body rows are written either
 * flat or, in tree mode, recursively, with ancestor values repeated in leading level columns. Cell
 * styles are cached in textStyles under a composed key, and optional merging of equal adjacent
 * body cells is tracked per column across batches. The expected call order is the setters, then
 * initIndex, then export once per batch, then mergeInTheEnd.
 */
package kd.hr.hrptmc.formplugin.web.export;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * All cursors, the header rows and the merge tracking live in instance fields. One instance
 * therefore writes one sheet at a time, and initIndex must run before each new sheet.
 */
public class HRGridExcelExporter implements IHRExporter {

    private static final Log log = LogFactory.getLog(HRGridExcelExporter.class);

    private static final String CELLSTYLE_ALIGN_DEFAULT = "default";
    /**
     * Matches an optional minus sign, digits and an optional fraction: "-12" and "3.50" match,
     * while "1e5", ".5" and "1,000" do not.
     */
    private static final Pattern digestPat = Pattern.compile("^(-?\\d+)(\\.\\d+)?$");
    /**
     * getRow rejects any row index at or above this value, which is the row limit quoted in its
     * error message.
     */
    private static final int MAX_ROW_INDEX = 1048576;
    private static final String NEED_MERGE_SAME_CELL = "needmergesamecell";

    private SXSSFWorkbook wb;
    /**
     * Zero marks the first batch of a sheet; only that batch builds the header, sets column widths
     * and merges and renames header cells.
     */
    private int loopTimes;
    /**
     * Number of body rows already written by earlier batches; export adds it to the header height
     * to find where the next batch starts.
     */
    private int size;

    /** 序号用标题文字 */
    private String seqHeadName = ResManager.loadKDString("序号", "HRGridExcelExporter_21",
        "hrmp-hrptmc-formplugin", new Object[0]);
    private final String levelTree = ResManager.loadKDString("级", "HRGridExcelExporter_01",
        "hrmp-hrptmc-formplugin", new Object[0]);

    /**
     * Number of leading level columns used in tree mode; null disables the level columns entirely.
     */
    private Integer summaryLevel;
    private boolean isTreeShow;
    private boolean showSeq;
    private ReportManageConfigInfo reportManageConfigInfo;
    /**
     * Field code to number format string. buildDataFormat writes derived formats back into it, so
     * the caller's map is changed.
     */
    private Map<String, String> allIndexField;
    /**
     * Per-code decimal count, decided by the first non-blank value seen for that code; a null
     * entry makes every later value in that column text.
     */
    private Map<String, Integer> digestLengthMap = Maps.newHashMapWithExpectedSize(16);
    private boolean isTotal;
    /**
     * Next sequence number. It keeps counting across batches unless setDataSeq resets it, and
     * subtotal rows do not consume one.
     */
    private int dataSeq = 1;

    /**
     * Column cursor used only while setting header widths.
     */
    private int headColIndex;
    /**
     * Body column cursor; it is reset to 0 at the start of every body row.
     */
    private int cellIndex;
    /**
     * Next free header column. After the header is built it equals the total column count,
     * including the sequence and level columns, and it bounds the header read-back loops.
     */
    private int colIndex;
    private int rowIndex;
    private List<SXSSFRow> headRows;
    /**
     * Maps the temporary key written into each header cell to the caption that
     * renameTableHeadCells puts in its place.
     */
    private Map<String, String> keyCaptionMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Style cache shared by header, text, subtotal and custom styles. A cached style object is
     * shared by every cell that uses it, so changing it changes all of them.
     */
    private Map<String, XSSFCellStyle> textStyles = Maps.newHashMapWithExpectedSize(16);

    /**
     * Custom body styles from the head info, looked up by the cell's K and S joined with "_".
     */
    private Map<String, ReportStyleInfo> cellStyleMap = Maps.newHashMapWithExpectedSize(16);

    /** 是否合并相同单元格 */
    private boolean mergeSameCell;
    /**
     * One merge tracker per column position, appended lazily by mergeSameCell and cleared by
     * initIndex.
     */
    private final List<ColumnCellMergeIndex> mergeCellIndexList = Lists.newArrayListWithExpectedSize(10);
    public HRGridExcelExporter(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    /**
     * Resets every cursor and the merge state for a fresh sheet. The sheet must not already exist
     * in the workbook, or createSheet fails.
     */
    @Override
    public void initIndex(String sheetName) {
        colIndex = 0;
        rowIndex = 0;
        cellIndex = 0;
        headColIndex = 0;
        headRows = new ArrayList<>();
        wb.createSheet(sheetName);
        mergeCellIndexList.clear();
        lastRowSubTotalMark = false;
        lastRow = null;
    }

    /**
     * Returns null on every path. A null body or an empty head list writes nothing, and a
     * sheetName that has not gone through initIndex leaves sheet null.
     */
    @Override
    public String export(ReportHeadInfo reportHeadInfo, List<ReportBodyRowInfo> data, String sheetName) throws IOException {
        if (data == null)
            return null;
        if (reportHeadInfo == null || CollectionUtils.isEmpty(reportHeadInfo.getHf()))
            return null;

        SXSSFSheet sheet = wb.getSheet(sheetName);

        // The header is written only once per sheet; later batches reuse headRows to compute their
        // starting row.
        if (getLoopTimes() == 0) {
            createTreeHeadColumn(wb, sheet, reportHeadInfo, 0);
        }
        // Example: with 2 header rows and 500 rows from earlier batches, this batch starts at row
        // 502.
        rowIndex = headRows.size() + getSize();
        if (isTreeShow) {
            Map<Integer, ReportBodyCellInfo> treeData = Maps.newHashMapWithExpectedSize(16);
            createTreeBodyColumn(wb, sheet, reportHeadInfo.getHf(), data, 0, treeData);
        } else {
            createBodyColumn(wb, sheet, reportHeadInfo.getHf(), data);
        }

        // These steps read header cells back through sheet.getRow, so they must run before
        // flushRows writes those rows out of memory.
        if (getLoopTimes() == 0) {
            adjustTreeColumnWidth(sheet, reportHeadInfo.getHf());
            mergeTableHead(sheet);
            renameTableHeadCells(sheet);
        }
        // Flushed rows can no longer be fetched through getRow; only row objects already held,
        // such as lastRow, stay reachable.
        sheet.flushRows();

        return null;
    }

    /**
     * The style map is captured here, so custom body styles come only from the head info of the
     * first batch.
     */
    private void createTreeHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, ReportHeadInfo reportHeadInfo, int rowIndex) {
        List<ReportHeadRowInfo> hf = reportHeadInfo.getHf();
        if (CollectionUtils.isEmpty(hf)) {
            return;
        }
        this.cellStyleMap = reportHeadInfo._getStyleMap();
        createTreeHeadColumn(wb, sheet, hf, reportHeadInfo.getHs(), rowIndex);
    }

    /**
     * 设置表头
     *
     * @param sheet
     * @param columns
     */
    private void createTreeHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<ReportHeadRowInfo> columns, ReportStyleInfo hs, int rowIndex) {
        // Recursive: each nesting level of the head tree goes one header row lower. colIndex
        // advances only on leaf columns, so a parent spans the columns its leaves take.
        for (ReportHeadRowInfo col : columns) {
            SXSSFRow row;
            // Header rows are created on first use at a depth and reused for every later column at
            // that depth.
            if (rowIndex >= headRows.size()) {
                row = getRow(sheet, rowIndex);
                headRows.add(row);
            } else {
                row = headRows.get(rowIndex);
            }

            // The sequence header is inserted only before the very first column of the first row,
            // because colIndex is 0 only there.
            if (showSeq && colIndex == 0) {
                //第一列是序号列
                SXSSFCell cell = row.createCell(colIndex);
                keyCaptionMap.put(seqHeadName, seqHeadName); // 记录编码与名称的映射关系
                cell.setCellValue(new XSSFRichTextString(seqHeadName));
                cell.setCellType(CellType.STRING);
                cell.setCellStyle(getHeadColumnStyle(wb, hs, col.getAlign()));
                colIndex++;
            }

            // The key, not the caption, is written into the cell so mergeTableHead compares keys.
            // Appending colIndex for parents keeps two parents with the same alias and name from
            // merging.
            String fieldKey = col.getCodeAlias()+col.getName();
            if(col.getHasChildren()){
                fieldKey += colIndex;
            }
            // In tree mode the first column is widened into level columns, one per level below
            // summaryLevel, each captioned with its level number, the levelTree text and the
            // column name.
            if (isTreeShow && summaryLevel != null && summaryLevel > 0 && summaryLevel > colIndex) {
                //层次展开
                while (summaryLevel > colIndex) {
                    fieldKey = colIndex + fieldKey;
                    setTempCell(sheet, rowIndex);
                    SXSSFCell cell = row.createCell(colIndex);
                    keyCaptionMap.put(fieldKey,col.getName() == null ? "" :colIndex + 1 + levelTree + col.getName()); // 记录编码与名称的映射关系
                    cell.setCellValue(new XSSFRichTextString(fieldKey));
                    cell.setCellType(CellType.STRING);
                    cell.setCellStyle(getHeadColumnStyle(wb, hs, col.getAlign()));
                    if (isHasChildren(col)) {
                        List<ReportHeadRowInfo> children = col.getChildren();
                        createTreeHeadColumn(wb, sheet, children, hs,rowIndex + 1);
                    } else {
                        // A leaf above the deepest header row is copied down into every lower
                        // header row, so mergeTableHead later merges it vertically.
                        for (int r = rowIndex; r < headRows.size() - 1; ) {
                            row = headRows.get(++r);
                            copyCell(sheet.getRow(r - 1).getCell(colIndex), row.createCell(colIndex));
                        }
                        colIndex++;
                    }
                }
            } else {
                // Fills cells to the left in this row and cells above in this column with copies,
                // so every header row has a key at each position before merging.
                setTempCell(sheet, rowIndex);
                SXSSFCell cell = row.createCell(colIndex);
                keyCaptionMap.put(fieldKey, col.getName() == null ? "" : col.getName()); // 记录编码与名称的映射关系
                cell.setCellValue(new XSSFRichTextString(fieldKey));
                cell.setCellType(CellType.STRING);
                cell.setCellStyle(getHeadColumnStyle(wb, hs, col.getAlign()));
                if (isHasChildren(col)) {
                    List<ReportHeadRowInfo> children = col.getChildren();
                    createTreeHeadColumn(wb, sheet, children,hs, rowIndex + 1);
                } else {
                    for (int r = rowIndex; r < headRows.size() - 1; ) {
                        row = headRows.get(++r);
                        copyCell(sheet.getRow(r - 1).getCell(colIndex), row.createCell(colIndex));
                    }
                    colIndex++;
                }
            }
        }
    }

    /**
     * A column counts as a parent only when its flag is set and it has at least one child;
     * otherwise it is written as a leaf.
     */
    private boolean isHasChildren(ReportHeadRowInfo col) {
        return col.getHasChildren() && col.getChildren() != null && col.getChildren().size() > 0;
    }

    /**
     * 设置列数据
     *
     * @param sheet
     * @param cols
     * @param data
     */
    protected int createTreeBodyColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<ReportHeadRowInfo> cols,
                                       List<ReportBodyRowInfo> data, int cellIndexStart, Map<Integer, ReportBodyCellInfo> treeData) {
        // Writes each row, then its children recursively at the shared rowIndex, so every child
        // appears directly beneath its parent. Returns the next free row.
        SXSSFRow row = null;
        for (ReportBodyRowInfo rowData : data) {
            // Rows with no cells are skipped and take no sheet row.
            if (CollectionUtils.isEmpty(rowData.getR()))
                continue;
            row = getRow(sheet, rowIndex++);
            cellIndex = 0;
            Map<String, ReportBodyCellInfo> cellMap = getCellMap(rowData);
            setTreeRowData(wb, sheet, row, cellMap, cols, cellIndexStart, treeData);
        }
        return rowIndex;
    }

    protected void setTreeRowData(SXSSFWorkbook wb, SXSSFSheet sheet, SXSSFRow row,
                                  Map<String, ReportBodyCellInfo> cellMap, List<ReportHeadRowInfo> columns, int cellIndexStart,
                                  Map<Integer, ReportBodyCellInfo> treeData) {

        // Data columns start after the level columns. Example: with summaryLevel 2 and no sequence
        // column, cellIndex becomes 2.
        cellIndex = summaryLevel != null ? summaryLevel + cellIndex : cellIndex;
        if (cellMap == null || cellMap.isEmpty())
            return;

        // A row is styled as a subtotal when its subtotal-mark cell parses as "true", or when the
        // whole export is a total. A missing mark counts as false.
        ReportBodyCellInfo reportBodyCellInfo = cellMap.get("kingdeeSubtotalMark".toLowerCase(Locale.ROOT));
        ReportBodyCellInfo bodyCellInfo = reportBodyCellInfo == null ? new ReportBodyCellInfo() : reportBodyCellInfo;
        Boolean subTotalMark =
                Boolean.parseBoolean(bodyCellInfo.getV() != null ? bodyCellInfo.getV().toString() : "false") || isTotal;

        // Writes the level columns 0 through summaryLevel from treeData, which holds the
        // first-column values of this row's ancestors keyed by depth. When showSeq is set, they
        // are shifted one column right of the sequence cell.
        if (summaryLevel != null) {
            int j = 0;
            for (int i = 0; i <= summaryLevel; i++) {
                if (showSeq && i == 0) {
                    SXSSFCell cell = row.createCell(i);
                    setSeqCellValueAndStyle(wb, cell, subTotalMark);
                    cellIndex++;
                    j = 1;
                }

                SXSSFCell cell = row.createCell(i + j);
                ReportBodyCellInfo info = treeData.get(i);
                // 树形展开
                cell.setCellValue(info != null && StringUtils.isNotBlank(info.getV()) ? info.getV().toString() : null);
                setCellStyle(cell, info, CELLSTYLE_ALIGN_DEFAULT, subTotalMark, null);
            }
        }

        setRowDataCol(wb, row, cellMap, columns, subTotalMark, cellIndexStart);

        // A "children" cell whose value is a List holds nested rows. They are written right after
        // this row, one level deeper.
        ReportBodyCellInfo childrenBodyCellInfo = cellMap.get("children");
        ReportBodyCellInfo children =
                childrenBodyCellInfo == null ? new ReportBodyCellInfo() : childrenBodyCellInfo;

        Object childrenList = children.getV();
        if (childrenList instanceof List) {
            List<ReportBodyRowInfo> childrenData = (List<ReportBodyRowInfo>)childrenList;

            Map<Integer, ReportBodyCellInfo> childrenTreeData = Maps.newHashMapWithExpectedSize(16);
            childrenTreeData.putAll(treeData);
            ReportBodyCellInfo parBodyCellInfo = cellMap.get(columns.get(0).getCodeAlias().toLowerCase(Locale.ROOT));
            ReportBodyCellInfo parentCellInfo = parBodyCellInfo == null ? new ReportBodyCellInfo() : parBodyCellInfo;
            // This row's first-column cell is recorded at its depth, so descendants show it in
            // that level column. The copy keeps sibling branches from seeing each other's values.
            childrenTreeData.put(cellIndexStart, parentCellInfo);
            cellIndexStart++;
            createTreeBodyColumn(wb, sheet, columns, childrenData, cellIndexStart, childrenTreeData);
        }
    }

    /**
     * The first leaf at this level writes into the cell already created for the row's depth, at
     * cellIndexStart. Other leaves get new cells at cellIndex.
     */
    protected void setRowDataCol(SXSSFWorkbook wb, SXSSFRow row, Map<String, ReportBodyCellInfo> cellMap,
                                 List<ReportHeadRowInfo> columns, Boolean subTotalMark, int cellIndexStart) {
        int size = columns.size();
        for (int i = 0; i < size; i++) {
            ReportHeadRowInfo col = columns.get(i);
            if (isHasChildren(col)) {
                setRowData(wb, row, cellMap, col.getChildren(), subTotalMark);
            } else {
                SXSSFCell cell;
                // row.getCell can return null when no level cell exists at cellIndexStart;
                // setCellValueAndStyle then writes nothing.
                if (i == 0) {
                    cell = row.getCell(cellIndexStart);
                } else {
                    cell = row.createCell(cellIndex);
                    cellIndex++;
                }
                setCellValueAndStyle(wb, cell, col, cellMap, subTotalMark);
            }
        }
    }

    /**
     * Flat mode writes one sheet row per data row. Rows with no cells still take a row, unlike in
     * tree mode.
     */
    protected int createBodyColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<ReportHeadRowInfo> cols,
                                   List<ReportBodyRowInfo> data) {
        // The parameter is read once per batch rather than once per row.
        boolean needMergeSameCell = needMergeSameCell();
        for (ReportBodyRowInfo rowData : data) {
            SXSSFRow row = getRow(sheet, rowIndex++);
            Map<String, ReportBodyCellInfo> cellMap = getCellMap(rowData);

            ReportBodyCellInfo reportBodyCellInfo = cellMap.get("kingdeeSubtotalMark".toLowerCase(Locale.ROOT));
            ReportBodyCellInfo bodyCellInfo =
                    reportBodyCellInfo == null ? new ReportBodyCellInfo() : reportBodyCellInfo;
            Boolean subTotalMark =
                    Boolean.parseBoolean(bodyCellInfo.getV() != null ? bodyCellInfo.getV().toString() : "false") || isTotal;

            cellIndex = 0;
            setRowData(wb, row, cellMap, cols, subTotalMark);
            // Merging of equal cells is skipped entirely for total exports.
            if (needMergeSameCell && !isTotal) {
                mergeSameCell(sheet, row, lastRow, lastRowSubTotalMark);
            }
            lastRow = row;
            lastRowSubTotalMark = subTotalMark;
        }
        return rowIndex;
    }

    /**
     * Last written row and its subtotal flag. They carry across batches so runs of equal cells can
     * continue over a batch boundary, and initIndex resets them.
     */
    private boolean lastRowSubTotalMark = false;
    private SXSSFRow lastRow = null;

    /**
     * 将当前行与上一行同列中内容相同的字符串或空单元格合并
     *
     * @param sheet 表格
     * @param row 当前行
     * @param lastRow 上一行
     * @param lastRowSubTotalMark 上一行是否为小计行
     */
    private void mergeSameCell(SXSSFSheet sheet, SXSSFRow row, SXSSFRow lastRow, boolean lastRowSubTotalMark) {
        // Merging is hierarchical: a column keeps extending its run only while the column to its
        // left is still inside its own run. Example: rows (A,x),(A,x),(B,x) give a two-row merge
        // of A and of x. On the third row column 0 restarts, so column 1 also restarts even though
        // x repeats.
        int currentRowNum = row.getRowNum();
        if (lastRow != null) {
            int lastRowNum = lastRow.getRowNum();
            int lastRowEndCellNum = lastRow.getLastCellNum();
            int endCellNum = row.getLastCellNum();
            int endIndex = Math.min(endCellNum, lastRowEndCellNum);
            for (int columnIndex = 0; columnIndex < endIndex; columnIndex++) {
                SXSSFCell lastRowCell = lastRow.getCell(columnIndex);
                SXSSFCell currentRowCell = row.getCell(columnIndex);
                CellType lastRowCellType = lastRowCell.getCellType();
                CellType currentRowCellType = currentRowCell.getCellType();

                // 合并每列的单元格，必须在 ColumnCellMergeIndex 数组中有索引
                if (columnIndex == mergeCellIndexList.size()) {
                    // A new tracker starts at the previous row. The sequence column's tracker is
                    // flagged so it never limits the column to its right.
                    if (columnIndex == 0 && showSeq) {
                        mergeCellIndexList.add(new ColumnCellMergeIndex(lastRowNum, lastRowNum, columnIndex, true));
                    } else {
                        mergeCellIndexList.add(new ColumnCellMergeIndex(lastRowNum, lastRowNum, columnIndex, false));
                    }
                }
                // 需要合并的单元格索引
                ColumnCellMergeIndex columnCellMergeIndex = mergeCellIndexList.get(columnIndex);

                // 上一行和当前行必须为字符串类型或空类型才参与合并
                if ((lastRowCellType == CellType.BLANK || lastRowCellType == CellType.STRING) && (currentRowCellType == CellType.BLANK || currentRowCellType == CellType.STRING)) {
                    // Only string or blank cells take part; a numeric cell leaves its column's run
                    // untouched for this row.
                    if (columnIndex != 0) {
                        // 非第 0 列：上一列非序号列，且其合并起始行不小于当前行
                        ColumnCellMergeIndex lastColumnIndex = mergeCellIndexList.get(columnIndex - 1);
                        // A left-neighbour run that starts at this row means its value just
                        // changed, so this column's run is closed and a new one begins here.
                        if (!lastColumnIndex.isSeqColumn() && lastColumnIndex.getStartMergeRowIndex() >= currentRowNum) {
                            mergeCell(sheet, lastRowSubTotalMark, columnCellMergeIndex);
                            // 开始另外一轮合并
                            columnCellMergeIndex.setStartMergeRowIndex(currentRowNum);
                            columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                        } else {
                            // 上一列已经合并了当前行，比较当前行与上一行的内容
                            String lastRowCellValue = lastRowCell.getStringCellValue();
                            String rowCellValue = currentRowCell.getStringCellValue();

                            // 不为空、并且值相同才合并；否则直接合并之前内容，开始另一轮合并
                            if (rowCellValue != null && rowCellValue.equals(lastRowCellValue)) {
                                // 仅调整结束行索引，由最后统一合并
                                columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                            } else {
                                // 合并之前内容，开始另一轮合并
                                mergeCell(sheet, lastRowSubTotalMark, columnCellMergeIndex);
                                // 开始另外一轮合并
                                columnCellMergeIndex.setStartMergeRowIndex(currentRowNum);
                                columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                            }
                        }
                    } else {
                        // 第 0 列：不显示序号列时才参与合并
                        if (!showSeq) {
                            String lastRowCellValue = lastRowCell.getStringCellValue();
                            String rowCellValue = currentRowCell.getStringCellValue();

                            // 不为空、并且值相同才合并；否则直接合并之前内容，开始另一轮合并
                            if (rowCellValue != null && rowCellValue.equals(lastRowCellValue)) {
                                // 仅调整结束行索引，由最后统一合并
                                columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                            } else {
                                // 合并之前内容，开始另一轮合并
                                mergeCell(sheet, lastRowSubTotalMark, columnCellMergeIndex);
                                // 开始另外一轮合并
                                columnCellMergeIndex.setStartMergeRowIndex(currentRowNum);
                                columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 合并单元格
     * @param sheet 表格
     * @param lastRowSubTotalMark 上一行是否为小计行
     * @param columnCellMergeIndex 需要合并的单元格索引
     */
    private void mergeCell(SXSSFSheet sheet, boolean lastRowSubTotalMark, ColumnCellMergeIndex columnCellMergeIndex) {
        // 不为同一行才合并；否则不进行合并
        if(!columnCellMergeIndex.isMergeOneCell()) {
            // The run ends at the previous row. If that row is a subtotal it is dropped from the
            // range, and a range shrunk to one cell is not merged.
            if (lastRowSubTotalMark) {
                // 上一行为小计行时，小计行不参与合并
                columnCellMergeIndex.setEndMergeRowIndex(columnCellMergeIndex.getEndMergeRowIndex() - 1);
            }
            // Runs are closed lazily, when a differing row arrives or at mergeInTheEnd, so the
            // recorded start and end rows decide the region.
            if (!columnCellMergeIndex.isMergeOneCell()) {
                sheet.addMergedRegion(new CellRangeAddress(columnCellMergeIndex.getStartMergeRowIndex(), columnCellMergeIndex.getEndMergeRowIndex(),
                    columnCellMergeIndex.getMergeColumnIndex(), columnCellMergeIndex.getMergeColumnIndex()));

                // 合并居中，只能操作第一个单元格的垂直居中
                SXSSFRow mergeRow = sheet.getRow(columnCellMergeIndex.getStartMergeRowIndex());
                // The start row may already have been flushed, in which case getRow returns null
                // and only the region is added. Setting vertical centring on the cached style also
                // affects every other cell sharing it.
                if (mergeRow != null) {
                    SXSSFCell firstCell = mergeRow.getCell(columnCellMergeIndex.getMergeColumnIndex());
                    CellStyle cellStyle = firstCell.getCellStyle();
                    if (cellStyle != null) {
                        // 仅仅将第一个单元格，设置为垂直居中
                        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                    }
                }
            }
        }
    }

    /**
     * Walks the head tree depth-first and writes one cell per leaf in left-to-right order. Parent
     * columns take no cell of their own.
     */
    protected void setRowData(SXSSFWorkbook wb, SXSSFRow row, Map<String, ReportBodyCellInfo> cellMap,
                              List<ReportHeadRowInfo> columns, Boolean subTotalMark) {
        for (ReportHeadRowInfo col : columns) {
            if (isHasChildren(col)) {
                setRowData(wb, row, cellMap, col.getChildren(), subTotalMark);
                continue;
            }

            // cellIndex is 0 only before the row's first leaf, so the sequence cell is added once
            // per row.
            if (showSeq && cellIndex == 0) {
                SXSSFCell cell = row.createCell(cellIndex);
                setSeqCellValueAndStyle(wb, cell, subTotalMark);
                cellIndex++;
            }

            SXSSFCell cell = row.createCell(cellIndex);
            setCellValueAndStyle(wb, cell, col, cellMap, subTotalMark);
            cellIndex++;
        }
    }

    /**
     * Subtotal rows get the subtotal style but no number, so numbering stays continuous over the
     * data rows.
     */
    protected void setSeqCellValueAndStyle(SXSSFWorkbook wb, SXSSFCell cell, Boolean subTotalMark) {
        if(cell == null)
            return;

        // 如果不是小计,计算行号
        if (!subTotalMark) {
            cell.setCellValue(dataSeq);
            dataSeq++;
        }
        cell.setCellStyle(subTotalMark ? getSubTotalStyle(wb, CELLSTYLE_ALIGN_DEFAULT, null)
            : getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT, null));
    }

    /**
     * Cells are found by code alias, case-insensitively. A missing cell gives a null value, which
     * leaves the cell blank with the text style.
     */
    protected void setCellValueAndStyle(SXSSFWorkbook wb, SXSSFCell cell, ReportHeadRowInfo col,
                                        Map<String, ReportBodyCellInfo> cellMap, Boolean subTotalMark) {
        ReportBodyCellInfo reportBodyCellInfo = cellMap.get(col.getCodeAlias().toLowerCase(Locale.ROOT));
        ReportBodyCellInfo bodyCellInfo = reportBodyCellInfo == null ? new ReportBodyCellInfo() : reportBodyCellInfo;
        Object value = bodyCellInfo.getV();
        if(cell == null){
            return;
        }
        // A non-null result means the value is numeric in an index column; it selects the numeric
        // style and number format.
        Integer digestLength = buildDataFormat(col, value);
        setCellStyle(cell, bodyCellInfo, col.getAlign(), subTotalMark, digestLength);
        // The value is stored as a string for every column that is not formatted as a number.
        if (null == digestLength) {
            cell.setCellValue(StringUtils.isBlank(value) ? null : value.toString());
        } else {
            // The format is set on the cached style, so it applies to every cell sharing that
            // style key. parseDouble succeeds here because buildDataFormat only returns non-null
            // for values matching digestPat.
            cell.getCellStyle().setDataFormat(wb.createDataFormat().getFormat(allIndexField.get(col.getCode())));
            double cellValue = Double.parseDouble(value.toString());
            cell.setCellValue(cellValue);
        }
    }

    /**
     * A blank image does nothing; otherwise the picture is drawn and the sheet's rows are flushed.
     */
    @Override
    public void drawPic(String sheetName, String base64Image, int col, int width, int colEnd, int widthEnd)
        throws IOException {
        if (HRStringUtils.isEmpty(base64Image))
            return;

        SXSSFSheet sheet = wb.getSheet(sheetName);
        drawPic(wb, sheet, base64Image, col, width, colEnd, widthEnd);
        sheet.flushRows();
    }

    private void drawPic(SXSSFWorkbook wb, SXSSFSheet sheet, String base64Image, int col, int width, int colEnd,
        int widthEnd) {
        Drawing<?> drawing = sheet.createDrawingPatriarch();
        byte[] imageBytes = Base64.getDecoder().decode(base64Image);
        // The anchor uses zero offsets. col and colEnd are passed as the column bounds, and width
        // and widthEnd are passed in the anchor's row positions. Invalid Base64 makes decode throw
        // IllegalArgumentException.
        ClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, col, width, colEnd, widthEnd);
        drawing.createPicture(anchor, wb.addPicture(imageBytes, 5));
    }

    /**
     * 设置列格式化
     * 
     * @param col
     * @param value
     */
    private Integer buildDataFormat(ReportHeadRowInfo col, Object value) {
        // Returns the count of decimal places for a numeric value in an index column, or null when
        // the value should be written as text.
        Integer digestLength = null;
        // Blank values and "--" placeholders are always text and are not cached, so they do not
        // decide the column's format.
        if (StringUtils.isBlank(value) || "--".equalsIgnoreCase(value.toString().trim()))
            return digestLength;
        // Only columns whose code or alias appears in allIndexField can be numeric.
        if (!allIndexField.containsKey(col.getCode()) && !allIndexField.containsKey(col.getCodeAlias()))
            return digestLength;

        // Returns the cached length only if the current value also matches digestPat. A column
        // cached as text, or a non-numeric value in a numeric column, returns null.
        if (digestLengthMap.containsKey(col.getCode())) {
            Integer cached = digestLengthMap.get(col.getCode());
            return cached != null && !digestPat.matcher(value.toString()).find() ? null : cached;
        }

        // 判断数据是数字
        if (!digestPat.matcher(value.toString()).find()) {
            // The first non-blank, non-numeric value marks the whole column as text for the rest
            // of the export.
            digestLengthMap.put(col.getCode(), digestLength);
            return digestLength;
        }

        // Example: "123.45" gives the format "0.00_ " and length 2; "-7" gives "0_ " and length 0.
        // The trailing "_ " pads one space at the right edge.
        StringBuilder dateFormat = new StringBuilder("0");
        String[] num = value.toString().split("\\.");
        if (num.length == 2) {
            dateFormat.append(".");
            for (int i = 0; i < num[1].length(); i++) {
                dateFormat.append("0");
            }
            digestLength = num[1].length();
        } else
            digestLength = 0;

        // 对齐用空格
        dateFormat.append("_ ");
        // 记录该指标字段的数字格式
        allIndexField.put(col.getCode(), dateFormat.toString());
        // The first numeric value sets the column's decimal count, and later values reuse it.
        digestLengthMap.put(col.getCode(), digestLength);

        return digestLength;
    }

    /**
     * 设置单元格样式
     *
     * @param cell
     * @param bodyCellInfo
     * @param align
     * @param subTotalMark
     */
    private void setCellStyle(SXSSFCell cell, ReportBodyCellInfo bodyCellInfo, String align, Boolean subTotalMark, Integer digestLength) {
        // A cell with S whose "K_S" key is in cellStyleMap gets the custom style. A subtotal row
        // always gets the yellow subtotal style instead.
        if (bodyCellInfo != null && StringUtils.isNotBlank(bodyCellInfo.getS()) && cellStyleMap.containsKey(bodyCellInfo.getK() + "_" + bodyCellInfo.getS())) {
            cell.setCellStyle(
                    subTotalMark ? getSubTotalStyle(wb, align, digestLength) : getCustomTextStyle(wb, cellStyleMap.get(bodyCellInfo.getK() + "_" + bodyCellInfo.getS()), align, digestLength));
        } else {
            cell.setCellStyle(subTotalMark ? getSubTotalStyle(wb, align, digestLength) : getTextStyle(wb, align, digestLength));
        }
    }

    /**
     * 设置 CellStyle 通用样式
     * 
     * @param cellStyle
     */
    private static void setCommonStyle(CellStyle cellStyle) {
        // Every style built here has thin borders on all four sides.
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
    }

    /**
     * 获取自定义文本样式
     *
     * @param wb
     * @param styleInfo
     * @param align
     * @return
     */
    private CellStyle getCustomTextStyle(SXSSFWorkbook wb, ReportStyleInfo styleInfo, String align, Integer digestLength) {
        // The key joins align, digestLength (which prints "null" when absent) and any background,
        // colour, font-style and weight text. Equal combinations share one style object.
        StringBuilder style = new StringBuilder("TEXT_");
        style.append(align);
        style.append(digestLength);
        if (styleInfo != null) {
            if (StringUtils.isNotBlank(styleInfo.getBg())) {
                style.append(styleInfo.getBg());
            }

            if (StringUtils.isNotBlank(styleInfo.getC())) {
                style.append(styleInfo.getC());
            }

            if (StringUtils.isNotBlank(styleInfo.getFs())) {
                style.append(styleInfo.getFs());
            }

            if (StringUtils.isNotBlank(styleInfo.getFw())) {
                style.append(styleInfo.getFw());
            }
        }
        XSSFCellStyle cs = textStyles.get(style.toString());
        if (cs == null) {
            cs = (XSSFCellStyle)wb.createCellStyle();
            setCommonStyle(cs);
            if (null == digestLength)
                // 数字列居右显示，但这个格式化一设置，就不生效，所以特殊处理
                cs.setDataFormat(wb.createDataFormat().getFormat("@"));
            // The solid fill is set first; setCustomStyle then sets the fill colour to the
            // configured background or to white.
            cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            // For example, an align of "center" becomes CENTER, while the default value "default"
            // ends up as GENERAL.
            cs.setAlignment(getAlignment(align));
            // 自定义样式最后设置，优先级最高
            setCustomStyle(styleInfo, cs);
            textStyles.put(style.toString(), cs);
        }
        return cs;
    }

    /**
     * 获取小计、合计单元格样式
     *
     * @param wb
     * @return
     */
    private CellStyle getSubTotalStyle(SXSSFWorkbook wb, String align, Integer digestLength) {
        // The key is "SUBTOTAL_" plus align and digestLength. For example, "SUBTOTAL_default2" is
        // for a subtotal with two decimals.
        if (StringUtils.isBlank(align)) {
            align = CELLSTYLE_ALIGN_DEFAULT;
        }
        String style = "SUBTOTAL_" + align + digestLength;
        XSSFCellStyle cs = textStyles.get(style);
        if (cs == null) {
            cs = (XSSFCellStyle)wb.createCellStyle();
            setCommonStyle(cs);

            // Subtotal and total cells are always yellow, regardless of any custom cell style.
            cs.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
            cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            if (null == digestLength)
                // 数字列居右显示，但这个格式化一设置，就不生效，所以特殊处理
                cs.setDataFormat(wb.createDataFormat().getFormat("@"));

            cs.setAlignment(getAlignment(align));
            textStyles.put(style, cs);
        }

        return cs;
    }

    /**
     * 获取普通文本单元格样式
     *
     * @param wb
     * @return
     */
    private CellStyle getTextStyle(SXSSFWorkbook wb, String align, Integer digestLength) {
        // Plain text and number cells share this cache under "TEXT_" plus align and digestLength.
        // The "@" text format is applied only when digestLength is null.
        if (StringUtils.isBlank(align)) {
            align = CELLSTYLE_ALIGN_DEFAULT;
        }
        String style = "TEXT_" + align + digestLength;
        XSSFCellStyle cs = textStyles.get(style);
        if (cs == null) {
            cs = (XSSFCellStyle)wb.createCellStyle();
            setCommonStyle(cs);
            if (null == digestLength)
                // 数字列居右显示，但这个格式化一设置，就不生效，所以特殊处理
                cs.setDataFormat(wb.createDataFormat().getFormat("@"));

            cs.setAlignment(getAlignment(align));
            textStyles.put(style, cs);
        }
        return cs;
    }

    /**
     * 获取对齐样式，无法识别时返回 GENERAL
     *
     * @param align
     * @return
     */
    private HorizontalAlignment getAlignment(String align) {
        // Blank means LEFT. Any value that is not a constant name, including "default", falls into
        // the catch and gives GENERAL.
        if (StringUtils.isBlank(align))
            return HorizontalAlignment.LEFT;
        try {
            return HorizontalAlignment.valueOf(align.toUpperCase());
        } catch (Throwable e) {
            return HorizontalAlignment.GENERAL;
        }
    }

    /**
     * 树形表头赋值时用的
     *
     * @param sheet
     * @param rowIndex
     */
    private void setTempCell(SXSSFSheet sheet, int rowIndex) {
        // Called before a header cell is written at the current colIndex. It fills empty cells
        // leftward in this row from the row above, then copies each upper row's previous column
        // into this column where that cell is missing.
        SXSSFRow row = sheet.getRow(rowIndex);
        setTempCell(sheet, row, rowIndex, colIndex - 1);
        for (int i = 0; i < rowIndex; i++) {
            SXSSFRow r = headRows.get(i);
            SXSSFCell cell = r.getCell(colIndex);
            if (cell == null) {
                copyCell(r.getCell(colIndex - 1), r.createCell(colIndex));
            }
        }
    }

    private void setTempCell(SXSSFSheet sheet, SXSSFRow row, int rowIndex, int colIndex) {
        // Row 0 has nothing above it to copy, and a negative column means the left edge was
        // reached.
        if (rowIndex == 0 || colIndex < 0)
            return;
        SXSSFCell cell = row.getCell(colIndex);
        if (cell == null && colIndex >= 0) {
            copyCell(sheet.getRow(rowIndex - 1).getCell(colIndex), row.createCell(colIndex));
            if (colIndex > 0) {
                setTempCell(sheet, row, rowIndex, colIndex - 1);
            }
        }
    }

    /**
     * Both cells are expected to hold strings. A null source cell or a numeric source cell would
     * make this throw.
     */
    private void copyCell(SXSSFCell cell, SXSSFCell newCell) {
        newCell.setCellValue(cell.getStringCellValue());
        newCell.setCellType(cell.getCellType());
        newCell.setCellStyle(cell.getCellStyle());
    }

    /**
     * 获取表头格式
     *
     * @param wb
     * @return
     */
    private CellStyle getHeadColumnStyle(SXSSFWorkbook wb, ReportStyleInfo hs, String align) {
        // The key covers align and the head style's text parts, so all header cells with the same
        // settings share one style.
        StringBuilder style = new StringBuilder("HEAD_TEXT_");
        style.append(align);
        if (hs != null) {
            if (StringUtils.isNotBlank(hs.getBg())) {
                style.append(hs.getBg());
            }

            if (StringUtils.isNotBlank(hs.getC())) {
                style.append(hs.getC());
            }

            if (StringUtils.isNotBlank(hs.getFs())) {
                style.append(hs.getFs());
            }

            if (StringUtils.isNotBlank(hs.getFw())) {
                style.append(hs.getFw());
            }
        }
        XSSFCellStyle headColumnStyle = textStyles.get(style.toString());
        if (headColumnStyle == null) {
            headColumnStyle = (XSSFCellStyle)wb.createCellStyle();
            setCommonStyle(headColumnStyle);

            // Grey is the default. When a head style is supplied, setCustomStyle replaces the fill
            // with its background colour or, if it has none, with white.
            headColumnStyle.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
            headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            headColumnStyle.setAlignment(getAlignment(align));
            // 设置单元格垂直居中
            headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);

            // 设置单元格不隐藏
            headColumnStyle.setHidden(false);
            // setCustomStyle runs last, so its fill and font override the defaults set above.
            setCustomStyle(hs, headColumnStyle);
            textStyles.put(style.toString(), headColumnStyle);
        }
        return headColumnStyle;
    }

    /**
     * 设置自定义样式，主要设置字体
     * 
     * @param hs
     * @param cs
     */
    private void setCustomStyle(ReportStyleInfo hs, XSSFCellStyle cs) {
        // Each new cached style gets its own font object. Fonts are not shared between cache keys.
        if (hs == null || cs == null) {
            return;
        }
        // A non-empty background replaces the fill colour; an empty one forces white.
        if (StringUtils.isNotEmpty(hs.getBg())) {
            cs.setFillForegroundColor(transferColumnColor(hs.getBg()));
        } else {
            cs.setFillForegroundColor(IndexedColors.WHITE1.getIndex());
        }
        XSSFFont font = (XSSFFont)wb.createFont();
        if (StringUtils.isNotEmpty(hs.getC())) {
            font.setColor(transferColumnColor(hs.getC()));
        }

        // Only the exact words "italic" and "bold", in any case, switch these font flags on.
        if (StringUtils.isNotEmpty(hs.getFs()) && "italic".equalsIgnoreCase(hs.getFs())) {
            font.setItalic(true);
        }

        if (StringUtils.isNotEmpty(hs.getFw()) && "bold".equalsIgnoreCase(hs.getFw())) {
            font.setBold(true);
        }
        font.setFontName(ResManager.loadKDString("宋体", "HRGridExcelExporter_23", "hrmp-hrptmc-formplugin", new Object[0]));
        cs.setFont(font);
    }

    /**
     * 颜色转换
     *
     * @param color
     * @return
     */
    private XSSFColor transferColumnColor(String color) {
        // Expects text such as "rgba(12, 34, 56, 1)". The part between the parentheses is split on
        // commas into red, green, blue and a rounded alpha. Fewer than four parts, or a missing
        // parenthesis, make this throw.
        if (StringUtils.isBlank(color)) {
            return null;
        }
        String rgba = color.substring(color.indexOf("(") + 1, color.indexOf(")"));
        String[] rgb = rgba.split(",");
        return new XSSFColor(new java.awt.Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
            Integer.parseInt(rgb[2].trim()), Math.round(Float.parseFloat(rgb[3].trim()))), new DefaultIndexedColorMap());
    }

    /**
     * 按表头名称调整列宽
     * 
     * @param sheet
     * @param cols
     */
    private void adjustTreeColumnWidth(SXSSFSheet sheet, List<ReportHeadRowInfo> cols) {
        // Widths follow the header captions: first the sequence column, then the level columns,
        // then each leaf column in order.
        for (int i = 0; i < cols.size(); i++) {
            ReportHeadRowInfo col = cols.get(i);
            if (i == 0) {
                // 处理序号，层次折叠
                if (showSeq) {
                    setColumnWidth(sheet, headColIndex, seqHeadName);
                    headColIndex++;
                }
                // Each level column's caption is looked up in keyCaptionMap; a missing caption
                // leaves that column's width unchanged.
                if (summaryLevel != null && summaryLevel > 0) {
                    for (int j = 0; j <= summaryLevel; j++) {
                        setColumnWidth(sheet, headColIndex, keyCaptionMap.get(j + col.getCodeAlias()));
                        headColIndex++;
                    }
                }
            }
            setColumnWith(sheet, col);
        }
    }

    private void setColumnWith(SXSSFSheet sheet, ReportHeadRowInfo col) {
        if (isHasChildren(col)) {
            adjustColumnWidth(sheet, col.getChildren());
        } else {
            setColumnWidth(sheet, headColIndex, col.getName());
            headColIndex++;
        }
    }

    /**
     * 自动适配列宽
     * 
     * @param sheet
     * @param cols
     */
    private void adjustColumnWidth(SXSSFSheet sheet, List<ReportHeadRowInfo> cols) {
        for (ReportHeadRowInfo col : cols) {
            setColumnWith(sheet, col);
        }
    }

    /**
     * 设定列宽
     * 
     * @param sheet
     * @param index
     * @param colHeadName
     */
    private void setColumnWidth(SXSSFSheet sheet, int index, String colHeadName) {
        // A null caption leaves the column at its default width.
        if (colHeadName == null)
            return;
        // Counts bytes in the platform default charset, so multi-byte characters widen the column
        // more than ASCII does.
        int w = colHeadName.getBytes().length;
        // Example: a 20-byte caption gives 20*2*160 = 6400. Below 12 bytes the width is fixed at
        // 3840, and when the product would exceed 65280 it is capped at 6000.
        if (w * 2 * 160 > 65280) {
            sheet.setColumnWidth(index, 6000);
        } else if (w < 12) {
            sheet.setColumnWidth(index, 3840);
        } else {
            sheet.setColumnWidth(index, w * 2 * 160);
        }
    }

    /**
     * 合并表格头部
     * 
     * @param sheet
     */
    private void mergeTableHead(SXSSFSheet sheet) {
        // Works on the temporary keys, not captions, so only cells created from the same column
        // key merge. No header rows makes this throw.
        HRMergeExcelCell[][] cells = getTableHeadCells(sheet);
        int rowCount = cells.length;
        if (rowCount == 0)
            throw new KDException(BosErrorCode.reportHeadEmpty);
        int colCount = cells[0].length;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                // col and row are the first positions past the block being grown to the right and
                // downward from cell (i, j).
                int col = j + 1, row = i + 1;
                HRMergeExcelCell firstCell = cells[i][j];
                firstCell.setMerged(true);
                boolean colMerge = false, rowMerge = false;
                // 检查行是否满足合并条件
                for (; col < colCount; col++) {
                    // Growth to the right stops at the first cell that is already merged or holds
                    // a different key.
                    HRMergeExcelCell colCell = cells[i][col];
                    if (colCell.isMerged() || !firstCell.getValue().equals(colCell.getValue())) {
                        break;
                    }

                    // 第一行单元格合并不需要满足父级合并条件
                    if (i == 0) {
                        // In the top row, equal neighbouring keys always join the block.
                        colCell.setMerged(true);
                        colMerge = true;
                    }

                    // 上一行要求满足父级合并条件
                    if (i > 0 && cells[i - 1][j].getValue().equals(cells[i - 1][col].getValue())) {
                        // Below the top row, a cell joins only when the cells above both positions
                        // hold the same key and are both merged. This keeps a block inside its
                        // parent's span.
                        if (cells[i - 1][j].isMerged() && cells[i - 1][col].isMerged()) {
                            colCell.setMerged(true);
                            colMerge = true;
                        }
                    }
                }

                // 检查列是否满足合并条件
                for (; row < rowCount; row++) {
                    // Growth downward stops at the first cell that is already merged or holds a
                    // different key.
                    HRMergeExcelCell rowCell = cells[row][j];
                    if (rowCell.isMerged() || !firstCell.getValue().equals(rowCell.getValue())) {
                        break;
                    }
                    rowCell.setMerged(true);
                    rowMerge = true;
                }

                // 行或列有一部分满足合并条件就单块合并
                if (colMerge || rowMerge) {
                    // The region spans rows i to row-1 and columns j to col-1. Example: parent P
                    // over children A and B gives P at (0,0) and (0,1), merged into the region
                    // rows 0-0, columns 0-1.
                    CellRangeAddress rang = new CellRangeAddress(i, row - 1, j, col - 1);
                    sheet.addMergedRegion(rang);
                }
            }
        }
    }

    /**
     * 获取表格头部的TableCell
     * 
     * @param sheet
     * @return
     */
    private HRMergeExcelCell[][] getTableHeadCells(SXSSFSheet sheet) {
        // Reads back the first headRows.size() rows across colIndex columns. Every one of those
        // cells must exist and hold a string, which the copying in setTempCell and
        // createTreeHeadColumn supplies.
        int headRowSize = headRows.size();
        HRMergeExcelCell[][] cells = new HRMergeExcelCell[headRowSize][colIndex];
        for (int i = 0; i < headRowSize; i++) {
        	SXSSFRow row = sheet.getRow(i);
            for (int j = 0; j < colIndex; j++) {
                cells[i][j] = new HRMergeExcelCell(row.getCell(j).getStringCellValue());
            }
        }
        return cells;
    }

    /**
     * 将字段编码改为字段名
     * 
     * @param sheet
     */
    private void renameTableHeadCells(SXSSFSheet sheet) {
        // Must run after mergeTableHead, because merging compares the unique keys that this step
        // replaces.
        int headRowSize = headRows.size();
        for (int i = 0; i < headRowSize; i++) {
        	SXSSFRow row = sheet.getRow(i);
            for (int j = 0; j < colIndex; j++) {
                // Each key is swapped for its caption. A key missing from keyCaptionMap is set to
                // null.
                row.getCell(j).setCellValue(keyCaptionMap.get(row.getCell(j).getStringCellValue()));
            }
        }
    }

    private SXSSFRow getRow(SXSSFSheet sheet, int r) {
        // The index is checked before any row is created, so a batch that would pass the limit
        // fails with a business error instead of a library error.
        if (r >= MAX_ROW_INDEX)
            throw new KDBizException(String.format(Locale.ROOT,
                ResManager.loadKDString("本次需要导出的总数据行数超出Excel文件最大行数%s行，请合理设置过滤条件，分批导出。",
                    "HRGridExcelExporter_0", "hrmp-hrptmc-formplugin", new Object[0]),
                MAX_ROW_INDEX));

        // An existing row is returned, so header rows and body rows are never created twice.
        SXSSFRow row = sheet.getRow(r);
        if (row == null) {
            row = sheet.createRow(r);
        }
        return row;
    }

    @Override
    public SXSSFWorkbook getWb() {
        return wb;
    }

    @Override
    public void setWb(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    public int getLoopTimes() {
        return loopTimes;
    }

    @Override
    public void setLoopTimes(int loopTimes) {
        this.loopTimes = loopTimes;
    }

    public int getSize() {
        return size;
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void setSummaryLevel(Integer summaryLevel) {
        this.summaryLevel = summaryLevel;
    }

    @Override
    public void isTreeShow(boolean isTreeShow) {
        this.isTreeShow = isTreeShow;
    }

    @Override
    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    @Override
    public void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    @Override
    public void setTotal(boolean total) {
        isTotal = total;
    }

    @Override
    public void setDataSeq(int dataSeq) {
        this.dataSeq = dataSeq;
    }

    /**
     * Changing the index fields clears the cached decimal counts, because those counts were
     * derived from the previous map.
     */
    @Override
    public void setAllIndexField(Map<String, String> allIndexField) {
        this.allIndexField = allIndexField;
        this.digestLengthMap.clear();
    }

    @Override
    public void isMergeSameCell(boolean isMergeSameCell) {
        this.mergeSameCell = isMergeSameCell;
    }

    /**
     * 调整合并结束行索引并合并剩余的单元格
     * @param sheetName
     */
    @Override
    public void mergeInTheEnd(String sheetName) {
        // Only flat, non-total exports with merging turned on have open runs to close. Each
        // column's last run is closed here, using the last row's subtotal flag.
        if(!needMergeSameCell() || isTotal || isTreeShow || mergeCellIndexList.isEmpty()) {
            return;
        }
        SXSSFSheet sheet = wb.getSheet(sheetName);
        if(sheet != null) {
            for (ColumnCellMergeIndex columnCellMergeIndex : mergeCellIndexList) {
                mergeCell(sheet, lastRowSubTotalMark, columnCellMergeIndex);
            }
        }
    }

    private Map<String, ReportBodyCellInfo> getCellMap(ReportBodyRowInfo reportBodyRowInfo) {
        // Keys are lower-cased so lookups ignore case. Two cells whose keys differ only in case
        // make toMap throw IllegalStateException, and a null key makes it throw
        // NullPointerException.
        return reportBodyRowInfo.getR().stream().collect(
                Collectors.toMap(cell -> cell.getK().toLowerCase(Locale.ROOT), cell -> cell));
    }

    /**
     * 是否需要合并相同的单元格，当开启合并相同单元格，且勾选了需要合并相同单元格的参数，返回 true ；否则 false
     * @return
     */
    private boolean needMergeSameCell() {
        // An org id of 0 in the request context falls back to the HR root org when the parameter
        // is read.
        long orgId = RequestContext.get().getOrgId() == 0 ? OrgServiceUtil.getHRRootOrgId() : RequestContext.get().getOrgId();
        AppParam appParam = new AppParam("2VKJ94YEM7AU", orgId);
        Map<String, Object> parameter = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        // The parameter is read from the app parameter cache. An absent entry counts as "do not
        // merge".
        Boolean isNeedMergeSameCell = (Boolean)parameter.get(NEED_MERGE_SAME_CELL);
        // 找不到需要合并相同的单元格的属性参数，或未勾选，直接返回不需要合并
        if(isNeedMergeSameCell == null)
            return false;
        // Merging happens only when both the system parameter and the exporter's own flag set by
        // isMergeSameCell are on.
        return isNeedMergeSameCell && mergeSameCell;
    }

}
