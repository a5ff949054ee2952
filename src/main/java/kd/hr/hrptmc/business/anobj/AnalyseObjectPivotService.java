package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

/**
 * The rows a report reads when it uses an analysis object's pivot indexes: the pivot's own
 * calculation (grouped by the object's dimensions, the pivot dimension's values transposed into
 * columns named {@code dimγvalueβindex}), each row then carrying every pivot index under its own
 * alias, so the report computes over them like over any field.
 */
public class AnalyseObjectPivotService {
    private final RepCalculateService repCalculateService;
    private final List<FieldInfo> pivotIndexes;
    private final List<IndexFieldInfo> refPivotIndexes;
    private final List<IndexFieldInfo> transIndexFieldInfoList;
    private final List<ReportField> fromReportCalList;
    private final List<ReportField> presetIndexList;
    private final List<ReportField> dependPivotFields;

    public AnalyseObjectPivotService(RepCalculateService repCalculateService, List<FieldInfo> pivotIndexes,
                                     List<IndexFieldInfo> refPivotIndexes, List<IndexFieldInfo> transIndexFieldInfoList,
                                     List<ReportField> fromReportCalList, List<ReportField> presetIndexList,
                                     List<ReportField> dependPivotFields) {
        this.repCalculateService = repCalculateService;
        this.pivotIndexes = pivotIndexes;
        this.refPivotIndexes = refPivotIndexes;
        this.transIndexFieldInfoList = transIndexFieldInfoList;
        this.fromReportCalList = fromReportCalList;
        this.presetIndexList = presetIndexList;
        this.dependPivotFields = dependPivotFields;
    }

    /**
     * The pivot's rows, each with its dimension values and every pivot index's value under the
     * index's alias.
     */
    public List<Map<String, Object>> queryPivotRows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        // This decides whether a pivot column is named by the dimension value or by the value's
        // display name.
        boolean transferField = repCalculateService.getCalculateInfo().isTransferField();
        for (Map<String, Object> pivotRow : repCalculateService.calculateAll().getRows()) {
            // The row is a copy, so the calculated row keeps its own columns and the dimension
            // values carry over.
            Map<String, Object> row = new HashMap<>(pivotRow);
            for (IndexFieldInfo index : transIndexFieldInfoList) {
                String name = transferField ? index.getPivotDimVal() : index.getPivotDimName();
                // For dimension "dept", value "D1" and index "amount", the column read is
                // "deptγD1βamount". A column the calculation did not make gives null under the
                // alias.
                row.put(index.getFieldAlias(), pivotRow.get(index.getPivotDimAlias() + "γ" + name + "β" + index.getPivotIndexAlias()));
            }
            rows.add(row);
        }
        return rows;
    }
}
