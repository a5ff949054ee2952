/*
 * Checks imported file content against fixed limits and records each failure as a localized
 * message in the shared ImportLogger under a row number. It does not throw, so parsing goes on and
 * the collected log is read afterwards. The CSV handler calls the value, header and sheet checks
 * while it reads. The formula check takes a spreadsheet cell from the EasyExcel library.
 */
package kd.hr.hrptmc.formplugin.web.filesource;

import com.alibaba.excel.metadata.Cell;
import com.alibaba.excel.metadata.data.ReadCellData;

import java.util.Collection;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;

public class ReportFileSourceValidateHandler {
    private static final String HRPTMC_FORMPLUGIN = "hrmp-hrptmc-formplugin";

    private final ImportLogger importLogger;

    public ReportFileSourceValidateHandler(ImportLogger importLogger) {
        this.importLogger = importLogger;
    }

    /**
     * Null values pass. Only strings longer than 255 characters are logged, and the message names
     * the row.
     */
    public void validateValueLength(String value, int rowNum) {
        if (value != null && value.length() > 255) {
            importLogger.log(rowNum,
                    String.format(
                            ResManager.loadKDString("第%s行的单元格内容超过255个字符，请修改。", "ReportFileSourceValidateHandler_1",
                                    HRPTMC_FORMPLUGIN, new Object[0]), rowNum));
        }
    }

    public void validateHeadCount(int headSize, int rowNum) {
        if (headSize > 100) {
            importLogger.log(rowNum,
                    ResManager.loadKDString("文件内最多可包含100列数据。", "ReportFileSourceValidateHandler_2",
                            HRPTMC_FORMPLUGIN, new Object[0]));
        }
    }

    /**
     * Must run before headStr is added to heads, or every header would be reported as its own
     * duplicate. One header can log both the length message and the duplicate message.
     */
    public void validateHeadName(String headStr, Collection<String> heads, int rowNum, int colIndex) {
        if (headStr.length() > 50) {
            this.importLogger.log(rowNum,
                    String.format(ResManager.loadKDString("第%s列的表头不能超过50个字符。",
                            "ReportFileSourceValidateHandler_3", HRPTMC_FORMPLUGIN, new Object[0]), colIndex));
        }
        if (heads.contains(headStr)) {
            importLogger.log(rowNum, String.format(
                    ResManager.loadKDString("表头“%s”重复。", "ReportFileSourceValidateHandler_4", HRPTMC_FORMPLUGIN,
                            new Object[0]), headStr));
        }
    }

    /**
     * Logs under row 0, not under a data row, when no header was collected.
     */
    public void validateHeadIsEmpty(Collection<String> heads) {
        if (heads.isEmpty()) {
            importLogger.log(0, String
                    .format(ResManager.loadKDString("表头不能为空。", "ReportFileSourceValidateHandler_5", HRPTMC_FORMPLUGIN,
                            new Object[0]), 0));
        }
    }

    public void validateSheetIsEmpty(int effectiveRowCount) {
        if (effectiveRowCount == 0) {
            importLogger.log(0,
                    ResManager.loadKDString("首个Sheet内容为空，无法解析。", "ReportFileSourceValidateHandler_6", HRPTMC_FORMPLUGIN,
                            new Object[0]));
        }
    }

    /**
     * Only ReadCellData carries formula data, so other Cell types pass. The row number is taken
     * from the cell itself.
     */
    public void validateContainsFormula(Cell cell) {
        // 校验是否包含公式
        if (cell instanceof ReadCellData && ((ReadCellData) cell).getFormulaData() != null) {
            importLogger.log(cell.getRowIndex(),
                    String.format(
                            ResManager.loadKDString("文件内第%s行的单元格包含公式或函数，无法解析。",
                                    "ReportFileSourceValidateHandler_7", HRPTMC_FORMPLUGIN, new Object[0]),
                            cell.getRowIndex()));
        }
    }
}
