package kd.hr.hrptmc.business.publish;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads what publishing a report rests on: the HR clouds and the form metadata of the platform.
 */
public final class GenMetaDataHelper {

    /**
     * This is package-private so the publish service queries the same metadata entity.
     */
    static final String ENTITY_FORM_META = "bos_formmeta";

    private GenMetaDataHelper() {
    }

    /**
     * The HR clouds (hbss_cloud) in their index order; each refers to its cloud as "cloud".
     */
    public static DynamicObject[] queryHRClouds() {
        // The empty filter array returns every cloud.
        return new HRBaseServiceHelper("hbss_cloud").query("cloud,cloud.id,cloud.number,cloud.name,index",
                new QFilter[0], "index asc");
    }

    /**
     * The id of the form metadata of that number, or null when there is none.
     *
     * @param number the form's number
     */
    public static String getMetaIdByNumber(String number) {
        DynamicObject[] metaDys = new HRBaseServiceHelper(ENTITY_FORM_META).query("id",
                new QFilter[]{new QFilter("number", "=", number)});
        // When several pages share the number, the first one returned is taken.
        return metaDys.length == 0 ? null : metaDys[0].getString("id");
    }
}
