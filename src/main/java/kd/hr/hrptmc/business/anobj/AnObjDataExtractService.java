package kd.hr.hrptmc.business.anobj;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

/**
 * Reads analysis objects' data extraction settings.
 */
public class AnObjDataExtractService {
    private static final AnObjDataExtractService INSTANCE = new AnObjDataExtractService();

    public static AnObjDataExtractService getInstance() {
        return INSTANCE;
    }

    /**
     * The analysis object's extraction setting, or null when it has none.
     */
    public AnObjExtractConfigBo getAnObjExtractConfig(Long anObjId) {
        DynamicObject[] configDys = new HRBaseServiceHelper("hrptmc_anobjextractcfg").query("openextract,runstatus",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        if (configDys.length == 0) {
            return null;
        }
        AnObjExtractConfigBo config = new AnObjExtractConfigBo();
        config.setAnObjId(anObjId);
        config.setOpenExtract(configDys[0].getBoolean("openextract"));
        config.setRunStatus(configDys[0].getString("runstatus"));
        return config;
    }
}
