package kd.hr.hrptmc.business.datastore.metadata.util;

import kd.hr.hrptmc.business.anobj.AnObjDataExtractService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

/**
 * Turns a published report's query into a query of its extracted data.
 */
public class RptDataExtractQueryConverter {
    private static final RptDataExtractQueryConverter INSTANCE = new RptDataExtractQueryConverter();

    public static RptDataExtractQueryConverter getInstance() {
        return INSTANCE;
    }

    /**
     * A report on an analysis object whose data is not extracted queries the live data as it is;
     * only one whose extraction is on reads its extracted table.
     */
    public void convertReportQueryParam(ReportCalculateInfo calculateInfo) {
        AnObjExtractConfigBo config = calculateInfo.getAnObjRelId() == null ? null
                : AnObjDataExtractService.getInstance().getAnObjExtractConfig(calculateInfo.getAnObjRelId());
        if (config == null || !config.isOpenExtract()) {
            return;
        }
        throw new UnsupportedOperationException("NOT-YET-JOINED: extracted data query");
    }
}
