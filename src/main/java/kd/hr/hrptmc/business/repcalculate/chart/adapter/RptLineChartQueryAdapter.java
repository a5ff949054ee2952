package kd.hr.hrptmc.business.repcalculate.chart.adapter;

/**
 * A line chart (report type "3"): a line through the categories per series, the legend's values
 * as series.
 */
public class RptLineChartQueryAdapter extends AbstractRptChartQueryAdapter {
    @Override
    protected String getChartType() {
        return "line";
    }

    /**
     * True: the legend field becomes the column dimension, so each legend value gets its own line
     * of each index.
     */
    @Override
    protected boolean isLegendSeries() {
        return true;
    }
}
