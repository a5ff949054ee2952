/*
 * Builds one row ordering parser from the calculation info's row fields at construction and
 * returns that same instance on every call.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser;

import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * Reads what a calculation needs from its calculation info.
 */
public class CalculateAlgoxParser {
    private final RowFieldParser rowFieldParser;

    public CalculateAlgoxParser(ReportCalculateInfo calculateInfo) {
        // A null row field list gives a parser with no orderings.
        this.rowFieldParser = new RowFieldParser(calculateInfo.getRowFieldList());
    }

    public RowFieldParser getRowFieldParser() {
        return rowFieldParser;
    }
}
