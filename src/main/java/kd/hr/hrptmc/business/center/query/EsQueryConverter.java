package kd.hr.hrptmc.business.center.query;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * Turns a report query from the report center into a query of its stored snapshot.
 */
public class EsQueryConverter {
    public void convert2EsInfo(ReportCalculateInfo calculateInfo) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: report center snapshot query");
    }
}
