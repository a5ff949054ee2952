package kd.hr.hrptmc.business.virtualentity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;

/**
 * Virtual entities and what they support.
 */
public class VirtualEntityService {

    /**
     * What the virtual entity an analysis object is made on supports (total row, org tree, custom
     * and field sorts, history date queries), from the scenes marked supported on it; nothing when
     * the object has no virtual entity.
     */
    public static VirtualConfigInfo getVirtualConfigInfo(long anObjId) {
        // Without a virtual entity or a matching scene, the defaults of VirtualConfigInfo are
        // returned unchanged.
        VirtualConfigInfo configInfo = new VirtualConfigInfo();
        // This loads only the virtualentity field of the analysis object with this id.
        DynamicObject anObjDy = new HRBaseServiceHelper("hrptmc_analyseobject").queryOne("virtualentity",
                new QFilter[]{new QFilter("id", "=", anObjId)});
        // A missing analysis object and one with no virtual entity both end in the defaults.
        DynamicObject entityDy = anObjDy == null ? null : anObjDy.getDynamicObject("virtualentity");
        if (entityDy == null) {
            return configInfo;
        }
        for (DynamicObject scene : entityDy.getDynamicObjectCollection("virtualscene")) {
            boolean support = scene.getBoolean("issupport");
            // String.valueOf turns a null scene number into "null", so the switch does not throw
            // and takes the default branch.
            switch (String.valueOf(scene.getString("senenumber"))) {
                case "totalRow":
                    // A later scene with the same number overwrites an earlier one, and unknown
                    // numbers are skipped.
                    configInfo.setTotalRow(support);
                    break;
                case "orgTree":
                    configInfo.setOrgTree(support);
                    break;
                case "customSort":
                    configInfo.setCustomSort(support);
                    break;
                case "fieldSort":
                    configInfo.setFieldSort(support);
                    break;
                case "hisDateQuery":
                    configInfo.setHisDateQuery(support);
                    break;
                default:
                    break;
            }
        }
        return configInfo;
    }
}
