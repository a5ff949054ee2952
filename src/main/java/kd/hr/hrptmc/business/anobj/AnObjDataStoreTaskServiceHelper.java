package kd.hr.hrptmc.business.anobj;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

/**
 * Helps the data store tasks of analysis objects.
 */
public final class AnObjDataStoreTaskServiceHelper {

    private AnObjDataStoreTaskServiceHelper() {
    }

    /**
     * Clears the schedule of an extraction that is switched off: its cycle, cron expression and
     * immediate run, and the plan of its job; the job stays for when it is switched on again.
     */
    public static void clearConfig(AnObjExtractConfigBo config) {
        config.setCycle(null);
        config.setCronExpr(null);
        config.setExecuteNow(false);
        // Without a job id there is no plan to delete, but the settings still lose their schedule.
        // The settings are changed in memory only; the caller saves them.
        if (HRStringUtils.isNotEmpty(config.getScheduleJobId())) {
            AnObjDataExtractService.getInstance().deleteSchedulePlan(config.getScheduleJobId());
        }
    }
}
