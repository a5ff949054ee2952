package kd.hr.hrptmc.business.anobj;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

/**
 * Reads the data extraction settings of analysis objects.
 */
public class AnObjDataExtractService {

    private static final AnObjDataExtractService INSTANCE = new AnObjDataExtractService();

    private static final String ENTITY_EXTRACT_CONFIG = "hrptmc_anobjextractcfg";

    private AnObjDataExtractService() {
    }

    public static AnObjDataExtractService getInstance() {
        return INSTANCE;
    }

    /**
     * The analysis object's extraction settings, or null when it has none.
     *
     * @param anObjId the analysis object's id
     */
    public AnObjExtractConfigBo getAnObjExtractConfig(long anObjId) {
        DynamicObject[] configDys = new HRBaseServiceHelper(ENTITY_EXTRACT_CONFIG).query("anobj,config",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        return configDys.length == 0 ? null
                : SerializationUtils.fromJsonString(configDys[0].getString("config"), AnObjExtractConfigBo.class);
    }
}
