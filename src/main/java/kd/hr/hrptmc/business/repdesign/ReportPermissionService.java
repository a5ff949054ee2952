package kd.hr.hrptmc.business.repdesign;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The permission control of reports' published pages.
 */
public class ReportPermissionService {

    private ReportPermissionService() {
    }

    /**
     * Turns off the permission check of the published page of that number.
     *
     * @param number the report's number, which is its page's number
     */
    public static void disablePermission(String number) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
        // Every form meta of that number is switched off and saved one by one; a number with no
        // match leaves nothing changed.
        for (DynamicObject metaDy : helper.query("permission", new QFilter[]{new QFilter("number", "=", number)})) {
            metaDy.set("permission", false);
            helper.saveOne(metaDy);
        }
    }
}
