package kd.hr.hrptmc.business.anobj;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * The job task that extracts an analysis object's data (job parameter "anObjId") into its table.
 */
public class AnObjDataExtractTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AnObjDataExtractTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        long anObjId = Long.parseLong(String.valueOf(params.get("anObjId")));
        String tableName = AnObjDataExtractService.getInstance().extractData(anObjId);
        LOGGER.info("AnObjDataExtractTask extracted analysis object {} into {}", anObjId, tableName);
    }
}
