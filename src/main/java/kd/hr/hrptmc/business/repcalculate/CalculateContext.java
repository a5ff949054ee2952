package kd.hr.hrptmc.business.repcalculate;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.center.query.EsQueryService;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.DetailPivotCalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * What one calculation runs in: the analysis object's complex object (given, or read for the
 * report's analysis object) and the calculation chosen for the report: a detail report with a
 * transposition is a detail pivot.
 */
public class CalculateContext {
    private final ReportCalculateInfo calculateInfo;
    private final HRComplexObjContext complexObjContext;
    private final CalculateAlgoX calculate;

    public CalculateContext(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        this.calculateInfo = calculateInfo;
        this.complexObjContext = complexObjContext != null ? complexObjContext
                : AnalyseObjectService.getInstance().getComplexObjContext(calculateInfo.getAnObjRelId());
        boolean transposed = calculateInfo.getTransposeConfigInfoList() != null
                && !calculateInfo.getTransposeConfigInfoList().isEmpty();
        this.calculate = "1".equals(calculateInfo.getReportType()) && transposed
                ? new DetailPivotCalculateAlgoX(calculateInfo) : new CalculateAlgoX(calculateInfo);
        if (this.complexObjContext != null) {
            calculate.setColumnSortFieldInfoList(this.complexObjContext.getColumnSortFieldInfoList());
        }
    }

    public HRComplexObjContext getComplexObjContext() {
        return complexObjContext;
    }

    public CalculateAlgoX getCalculate() {
        return calculate;
    }

    /**
     * The analysis object's rows that meet the report's filters, keyed by field alias; with an
     * analysis object pivot, the rows its pivot service gives; for a page of the report center
     * that reads a value index, the indexed rows its search request finds.
     */
    public List<Map<String, Object>> querySourceRows() {
        if (calculateInfo.getEsQueryInfo() != null && calculateInfo.getEsQueryInfo().getRequest() != null) {
            return EsQueryService.queryRows(calculateInfo.getEsQueryInfo());
        }
        if (calculateInfo.isAnObjPivot() && calculateInfo.getAnObjPivotService() != null) {
            return calculateInfo.getAnObjPivotService().queryPivotRows();
        }
        return HRComplexObjQueryService.queryRows(complexObjContext, calculateInfo.getqFilterList());
    }
}
