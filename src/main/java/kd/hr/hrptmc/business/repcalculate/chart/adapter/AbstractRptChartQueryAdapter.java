package kd.hr.hrptmc.business.repcalculate.chart.adapter;

import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;

/**
 * Adapts a report query to a chart type: the fields the chart needs before the query, and the
 * chart's data from the computed report after it.
 */
public abstract class AbstractRptChartQueryAdapter {
    public abstract void assembleReportField(ReportQueryParamInfo reportQueryParamInfo);

    public abstract void adaptChartData(ReportQueryParamInfo reportQueryParamInfo, ReportInfo reportInfo);
}
