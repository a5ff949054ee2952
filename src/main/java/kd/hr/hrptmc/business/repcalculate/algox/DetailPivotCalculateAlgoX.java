package kd.hr.hrptmc.business.repcalculate.algox;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * The calculation of a detail report with a row-column transposition: the rows are grouped by the
 * other row fields and the transposed field's values become index columns.
 */
public class DetailPivotCalculateAlgoX extends CalculateAlgoX {
    /**
     * This class adds no state of its own; all set-up is left to the base calculation.
     */
    public DetailPivotCalculateAlgoX(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
    }
}
