package kd.hr.hrptmc.business.repcalculate.chart.adapter;

/**
 * A pie chart (report type "4"): the categories are its slices, a pie per index; a legend does not
 * split it.
 */
public class RptPieChartQueryAdapter extends AbstractRptChartQueryAdapter {
    @Override
    protected String getChartType() {
        return "pie";
    }

    /**
     * False: the query keeps no column dimension even when a legend is set, so there is one series
     * per index.
     */
    @Override
    protected boolean isLegendSeries() {
        return false;
    }
}
