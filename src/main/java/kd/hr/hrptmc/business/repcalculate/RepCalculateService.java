package kd.hr.hrptmc.business.repcalculate;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * Runs a report's calculation over its analysis object's rows: the computed rows a page at a time,
 * how many there are, and the total row.
 */
public class RepCalculateService {
    private static final Log LOGGER = LogFactory.getLog(RepCalculateService.class);

    private final ReportCalculateInfo calculateInfo;

    private final CalculateContext globalContext;

    public RepCalculateService(ReportCalculateInfo calculateInfo) {
        // Builds its own context, which reads the complex object for the report's analysis object.
        this(calculateInfo, new CalculateContext(calculateInfo, null));
    }

    public RepCalculateService(ReportCalculateInfo calculateInfo, CalculateContext globalContext) {
        this.calculateInfo = calculateInfo;
        this.globalContext = globalContext;
    }

    public ReportCalculateInfo getCalculateInfo() {
        return calculateInfo;
    }

    public CalculateContext getGlobalContext() {
        return globalContext;
    }

    /**
     * The computed rows from start on, at most limit of them (-1 for either takes all).
     */
    public DataSet calculate(int start, int limit) {
        // Every call reads the source rows and computes the whole table, then cuts out the page.
        return calculateAll().toDataSet(start, limit);
    }

    /**
     * The whole computed table, sorted.
     */
    public CalculateAlgoX.Table calculateAll() {
        List<Map<String, Object>> sourceRows = globalContext.querySourceRows();
        LOGGER.info("RepCalculateService.calculate reportId: {}, source rows: {}", calculateInfo.getReportId(), sourceRows.size());
        return globalContext.getCalculate().calculate(sourceRows);
    }

    /**
     * How many rows the report has.
     */
    public long count(int start, int limit) {
        // The count also computes the whole table; it is the number of output rows, not source
        // rows.
        return calculateAll().getRows().size();
    }

    /**
     * The total row: every index aggregated over all the rows, by the functions of the row summary
     * info where it names one, and the report's row count in {@link CalculateAlgoX#COUNT_FIELD}.
     */
    public DataSet totalCalculate(int start, int limit) {
        // The source rows are queried again here, separately from calculate.
        List<Map<String, Object>> sourceRows = globalContext.querySourceRows();
        CalculateAlgoX calculate = globalContext.getCalculate();
        Map<String, String> functionMap = calculateInfo.getRowSummaryInfo() == null ? null
                : calculateInfo.getRowSummaryInfo().getIndexFunctionMap();
        CalculateAlgoX.Table total = calculate.calculateTotal(sourceRows, functionMap);
        // The count comes from a full calculation of the same rows, so it matches the report's
        // output rows. It is attached to the total table's single row.
        total.addConstant(CalculateAlgoX.COUNT_FIELD, DataType.LongType, (long) calculate.calculate(sourceRows).getRows().size());
        // The total table always has exactly one row, since it has no dimensions and an empty
        // source still yields one group.
        return total.toDataSet(-1, -1);
    }
}
