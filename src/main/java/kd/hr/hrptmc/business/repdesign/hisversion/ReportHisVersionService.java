package kd.hr.hrptmc.business.repdesign.hisversion;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the versions a report's fields were saved in.
 */
public class ReportHisVersionService {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final ReportHisVersionService INSTANCE = new ReportHisVersionService();

    public static ReportHisVersionService getInstance() {
        return INSTANCE;
    }

    /**
     * The report's fields as saved in the latest version at or before the time, or null when no
     * version is that old.
     */
    public ReportHisVersionConfigBo getReportHisVersionConfigBo(Long reportId, Date versionTime) {
        // Newest first, so element zero is the latest version at or before the time; a version
        // saved exactly at the time counts.
        DynamicObject[] versionDys = new HRBaseServiceHelper("hrptmc_rpthisversion").query("config", new QFilter[]{
            new QFilter("report", "=", reportId), new QFilter("versiontime", "<=", versionTime)}, "versiontime desc");
        // Only the config column is read, and it is parsed as JSON into the whole object.
        return versionDys.length == 0 ? null
                : SerializationUtils.fromJsonString(versionDys[0].getString("config"), ReportHisVersionConfigBo.class);
    }
}
