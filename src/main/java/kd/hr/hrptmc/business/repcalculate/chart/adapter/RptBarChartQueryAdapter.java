package kd.hr.hrptmc.business.repcalculate.chart.adapter;

/**
 * A bar chart (report type "2"): a bar per category in each series, the legend's values as series.
 */
public class RptBarChartQueryAdapter extends AbstractRptChartQueryAdapter {
    @Override
    protected String getChartType() {
        return "bar";
    }

    /**
     * True: the legend field becomes the column dimension, so each legend value gets its own
     * series of each index.
     */
    @Override
    protected boolean isLegendSeries() {
        return true;
    }
}
