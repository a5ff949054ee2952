package kd.hr.hrptmc.business.repcalculate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.center.query.EsQueryService;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataExtractQueryConverter;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.DetailPivotCalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repcalculate.utils.SplitDateValueUtil;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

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
        // With no context given, the complex object is read for the analysis object relation of
        // the calculation info.
        this.complexObjContext = complexObjContext != null ? complexObjContext
                : AnalyseObjectService.getInstance().getComplexObjContext(calculateInfo.getAnObjRelId());
        // A null or empty transpose list counts as no transposition.
        boolean transposed = calculateInfo.getTransposeConfigInfoList() != null
                && !calculateInfo.getTransposeConfigInfoList().isEmpty();
        // Report type "1" is a detail report; any other type, or a detail report without a
        // transposition, takes the plain calculation.
        this.calculate = "1".equals(calculateInfo.getReportType()) && transposed
                ? new DetailPivotCalculateAlgoX(calculateInfo) : new CalculateAlgoX(calculateInfo);
        // The column sort settings come only from a context; without one, each column dimension
        // keeps its own sort.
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
     * The analysis object's rows that meet the report's filters and join (ON) filters, keyed by
     * field alias; with an analysis object pivot, the rows its pivot service gives; for a page of
     * the report center that reads a value index, the indexed rows its search request finds; for a
     * report on extracted data, the extracted rows. The
     * admin-org summary info then narrows and sums up the rows' orgs, and each split-date field
     * takes its part of its date.
     */
    public List<Map<String, Object>> querySourceRows() {
        List<Map<String, Object>> rows;
        // The first source that applies wins: a value-index request, then an extract table, then
        // an analysis object pivot, then the complex object query. Only the last reads the filter
        // and join-filter lists.
        if (calculateInfo.getEsQueryInfo() != null && calculateInfo.getEsQueryInfo().getRequest() != null) {
            rows = EsQueryService.queryRows(calculateInfo.getEsQueryInfo());
        } else if (calculateInfo.getDataExtractTable() != null) {
            rows = RptDataExtractQueryConverter.getInstance().queryRows(calculateInfo);
        } else if (calculateInfo.isAnObjPivot() && calculateInfo.getAnObjPivotService() != null) {
            rows = new ArrayList<>(calculateInfo.getAnObjPivotService().queryPivotRows());
        } else {
            rows = HRComplexObjQueryService.queryRows(complexObjContext, calculateInfo.getqFilterList(),
                    calculateInfo.getJoinQFilterList());
        }
        // The org summary runs before the split dates are filled, so split values are only
        // computed for the rows it leaves.
        AdminOrgCalHelper.applySummaryInfo(rows, calculateInfo.getAdminOrgSummaryInfo());
        // Split-date fields are looked for among the row fields first, then the column fields;
        // either list may be null.
        List<ReportField> fields = new ArrayList<>();
        Optional.ofNullable(calculateInfo.getRowFieldList()).ifPresent(fields::addAll);
        Optional.ofNullable(calculateInfo.getColumnFieldList()).ifPresent(fields::addAll);
        SplitDateValueUtil.putSplitValues(rows, fields);
        return rows;
    }
}
