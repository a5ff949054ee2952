package kd.hr.hrptmc.business.anobj;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.AnObjHisVersionConfigBo;

/**
 * Reads the versions an analysis object was saved in.
 */
public class AnObjHisVersionService {
    private static final AnObjHisVersionService INSTANCE = new AnObjHisVersionService();

    public static AnObjHisVersionService getInstance() {
        return INSTANCE;
    }

    /**
     * The analysis object as saved in the latest version at or before the time, or null when no
     * version is that old.
     */
    public AnObjHisVersionConfigBo getAnObjHisVersionConfigBo(Long anObjId, Date versionTime) {
        // Versions at or before the time are sorted newest first, so the first row is the version
        // in force at that time. A later version never matches.
        DynamicObject[] versionDys = new HRBaseServiceHelper("hrptmc_anobjhisversion").query("config", new QFilter[]{
            new QFilter("anobj", "=", anObjId), new QFilter("versiontime", "<=", versionTime)}, "versiontime desc");
        // Only that row's config JSON is read. Older rows are ignored.
        return versionDys.length == 0 ? null
                : SerializationUtils.fromJsonString(versionDys[0].getString("config"), AnObjHisVersionConfigBo.class);
    }
}
