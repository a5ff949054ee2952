package kd.hr.hrptmc.business.repcalculate.chart;

import kd.hr.hrptmc.business.repcalculate.chart.adapter.AbstractRptChartQueryAdapter;
import kd.hr.hrptmc.business.repcalculate.chart.adapter.RptBarChartQueryAdapter;
import kd.hr.hrptmc.business.repcalculate.chart.adapter.RptLineChartQueryAdapter;
import kd.hr.hrptmc.business.repcalculate.chart.adapter.RptPieChartQueryAdapter;

/**
 * The chart adapter of a report type.
 */
public class RptChartQueryAdapterFactory {
    /**
     * None for a summary ("0") or detail ("1") table; the chart types the designer offers, bar
     * ("2"), line ("3") and pie ("4"), have their adapters.
     */
    public static AbstractRptChartQueryAdapter getChartQueryAdapter(String reportType) {
        // A switch on a null String throws NullPointerException, so null must return before the
        // switch.
        if (reportType == null) {
            return null;
        }
        switch (reportType) {
            case "2":
                return new RptBarChartQueryAdapter();
            case "3":
                return new RptLineChartQueryAdapter();
            case "4":
                return new RptPieChartQueryAdapter();
            // Any other type, including the summary "0" and detail "1" tables, gets no adapter.
            default:
                return null;
        }
    }
}
