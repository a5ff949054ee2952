/*
 * Runs as a scheduled job task: it extracts the analysis object's data into a newly built table,
 * then sets status "2" on the object's saved extraction settings and, when a "reportId" parameter
 * is given, on every parameter configuration of that report. The status is written only after the
 * extraction returns, so a failing extraction leaves it as it was.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

/**
 * The job task that extracts an analysis object's data (job parameter "anObjId") into its table.
 */
public class AnObjDataExtractTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AnObjDataExtractTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        // String.valueOf accepts the id whether it is stored as a Long or as text; if "anObjId" is
        // missing, parseLong gets "null" and throws.
        long anObjId = Long.parseLong(String.valueOf(params.get("anObjId")));
        String tableName = AnObjDataExtractService.getInstance().extractData(anObjId);
        LOGGER.info("AnObjDataExtractTask extracted analysis object {} into {}", anObjId, tableName);
        // a finished run is marked so: the analysis object's extraction and the report that asked for it
        AnObjExtractConfigBo config = AnObjDataExtractService.getInstance().getAnObjExtractConfig(anObjId);
        if (config != null) {
            config.setRunStatus("2");
            // Saving deletes the stored row and writes the whole settings object again, not only
            // its status.
            AnObjDataExtractService.getInstance().saveAnObjExtractConfig(config);
        }
        Object reportId = params.get("reportId");
        if (reportId != null) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_rptparamconfig");
            for (DynamicObject paramConfig : helper.query("schedulestatus",
                    new QFilter[]{new QFilter("report", "=", Long.parseLong(String.valueOf(reportId)))})) {
                paramConfig.set("schedulestatus", "2");
                helper.saveOne(paramConfig);
            }
        }
    }
}
