package kd.hr.hrptmc.business.datastore.metadata.util;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * Turns a published report's query into a query of its extracted data.
 */
public class RptDataExtractQueryConverter {
    private static final RptDataExtractQueryConverter INSTANCE = new RptDataExtractQueryConverter();

    public static RptDataExtractQueryConverter getInstance() {
        return INSTANCE;
    }

    public void convertReportQueryParam(ReportCalculateInfo calculateInfo) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: extracted data query");
    }
}
