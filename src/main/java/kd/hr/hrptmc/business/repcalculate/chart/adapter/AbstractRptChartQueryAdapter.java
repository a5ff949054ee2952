package kd.hr.hrptmc.business.repcalculate.chart.adapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportChartInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * Adapts a report query to a chart type: the fields the chart needs before the query, and the
 * chart's data from the computed report after it.
 * <p>
 * A chart sheet is queried as a summary table of all its rows: its row dimensions give the
 * categories, its index fields the values, and (where the chart type splits by it) its legend
 * field becomes the column dimension, so each legend value has its own series of each index.
 */
public abstract class AbstractRptChartQueryAdapter {
    /**
     * A body row with a cell whose S value is one of these marks is a total or subtotal row and is
     * left out of the chart. Otherwise totals would become categories and shift the walk over the
     * computed rows.
     */
    private static final List<String> SUMMARY_MARKS = Arrays.asList("kingdeeTotalMark", "kingdeeSubtotalMark");

    /**
     * The chart kind the client draws: "bar", "line" or "pie".
     */
    protected abstract String getChartType();

    /**
     * Whether the legend field splits the values into one series per legend value.
     */
    protected abstract boolean isLegendSeries();

    /**
     * Makes the query a summary of all the sheet's rows, with the legend field as its column
     * dimension where the chart splits by it.
     */
    public void assembleReportField(ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        ReportConfigInfo reportConfig = reportManageConfigInfo.getReportConfig();
        // Forces a summary query whatever table type the sheet was designed as.
        reportConfig.setType("0");
        // The legend list is copied, so later changes to the columns do not reach the config.
        // Without legend series, or with no legend, the columns are emptied, so each index gives
        // exactly one series.
        reportManageConfigInfo.getCurWorkRpt().setColumns(isLegendSeries() && reportConfig.getLegend() != null
                ? new ArrayList<>(reportConfig.getLegend()) : new ArrayList<>());
        // A start and limit of -1 query every row rather than one page, so the chart covers the
        // whole sheet.
        reportQueryParamInfo.setStart(-1);
        reportQueryParamInfo.setLimit(-1);
    }

    /**
     * Draws the computed report as the chart: one category per body row (its dimension values
     * joined by "/"), one series per index column of the head (named by the head names above it
     * joined by "-"), each value read from the row's cell of that column; a cell whose computed
     * value is empty (which the table shows as 0) gives no value.
     */
    public void adaptChartData(ReportQueryParamInfo reportQueryParamInfo, ReportInfo reportInfo, ReportResult reportResult) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        ReportConfigInfo reportConfig = reportManageConfigInfo.getReportConfig();
        ReportChartInfo chart = new ReportChartInfo();
        chart.setChartType(getChartType());
        chart.setShowDataLabel(reportConfig.getShowDataLabel());
        chart.setCategoryName(valueOf(reportConfig.getCategoryName()));
        chart.setCategoryUnit(valueOf(reportConfig.getCategoryUnit()));
        chart.setValueName(valueOf(reportConfig.getValueName()));
        chart.setValueUnit(valueOf(reportConfig.getValueUnit()));
        reportInfo.setChart(chart);
        // Null rows count as none: there are no dimensions, and each category is an empty string.
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows() == null ? new ArrayList<>() : reportManageConfigInfo.getRows();
        // Only row fields of group type "1" give categories. Their alias is the key that head rows
        // and body cells use.
        List<String> dims = rows.stream().filter(row -> "1".equals(row.getGroupName().getType()))
                .map(row -> row.getGroupName().getNumberAlias()).collect(Collectors.toList());
        if (reportInfo.getHead() != null && reportInfo.getHead().getRows() != null) {
            for (ReportHeadRowInfo head : reportInfo.getHead().getRows()) {
                // Head rows keyed by a dimension are category columns. Every other head row yields
                // its leaf columns as series.
                if (!dims.contains(head.getCodeAlias())) {
                    addSeries(chart, head, "");
                }
            }
        }
        // With no body, the chart keeps its series but has no categories and no data.
        if (reportInfo.getBody() == null) {
            return;
        }
        // This iterator moves one step per non-summary body row. Those body rows must match the
        // computed rows in order and count; a surplus body row makes next() throw
        // NoSuchElementException.
        Iterator<CalResult> results = reportResult.getCalResultList().iterator();
        for (ReportBodyRowInfo bodyRow : reportInfo.getBody()) {
            Map<String, Object> cells = new HashMap<>();
            boolean summary = false;
            for (ReportBodyCellInfo cell : bodyRow.getR()) {
                // On a duplicate key, the later cell wins.
                cells.put(cell.getK(), cell.getV());
                // Any one marked cell makes the whole row a summary row.
                summary |= SUMMARY_MARKS.contains(cell.getS());
            }
            if (summary) {
                continue;
            }
            // With dims "dept" and "job" and cells "Sales" and "Manager", the category is
            // "Sales/Manager". A missing dimension joins as "", giving "Sales/".
            chart.getCategories().add(dims.stream().map(dim -> String.valueOf(cells.getOrDefault(dim, "")))
                    .collect(Collectors.joining("/")));
            Row computed = results.next().getRowData();
            // The computed row decides whether a value exists (null leaves a gap); the number
            // itself is read from the cell text the table shows. Every series gets one entry per
            // category, so all data lists stay as long as the category list.
            chart.getSeries().forEach(series -> series.getData().add(computed.get(series.getKey()) == null ? null
                    : numberOf(cells.get(series.getKey()))));
        }
    }

    /**
     * Only leaf head rows become series, named by the path of head names above them. For example,
     * "Male" over "Count" and "Rate" gives "Male-Count" and "Male-Rate". The top call passes "" so
     * a top-level leaf keeps its bare name.
     */
    private static void addSeries(ReportChartInfo chart, ReportHeadRowInfo head, String prefix) {
        String name = prefix.isEmpty() ? head.getName() : prefix + "-" + head.getName();
        if (head.getChildren() == null || head.getChildren().isEmpty()) {
            ReportChartInfo.Series series = new ReportChartInfo.Series();
            series.setName(name);
            series.setKey(head.getCodeAlias());
            chart.getSeries().add(series);
            return;
        }
        head.getChildren().forEach(child -> addSeries(chart, child, name));
    }

    /**
     * A cell's number as the body shows it (grouping commas and a percent sign left out); none for
     * an empty or non-numeric cell.
     */
    private static BigDecimal numberOf(Object value) {
        // "1,234.5%" reads as 1234.5: the percent sign is dropped and the value is not divided by
        // 100.
        String text = value == null ? "" : String.valueOf(value).replace(",", "").replace("%", "").trim();
        try {
            // Text BigDecimal cannot parse, such as "--", gives null rather than failing the
            // chart.
            return text.isEmpty() ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String valueOf(LocaleString localeString) {
        // An unset name or unit stays null rather than becoming an empty string.
        return localeString == null ? null : localeString.getLocaleValue();
    }
}
