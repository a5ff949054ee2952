package kd.hr.hrptmc.business.repcalculate.chart;

import kd.hr.hrptmc.business.repcalculate.chart.adapter.AbstractRptChartQueryAdapter;

/**
 * The chart adapter of a report type.
 */
public class RptChartQueryAdapterFactory {
    /**
     * None for a summary ("0") or detail ("1") table; a chart type has its adapter.
     */
    public static AbstractRptChartQueryAdapter getChartQueryAdapter(String reportType) {
        if (reportType == null || "0".equals(reportType) || "1".equals(reportType)) {
            return null;
        }
        throw new UnsupportedOperationException("NOT-YET-JOINED: chart adapter of report type " + reportType);
    }
}
