// Stand-in for the host's kd.hr.hbp.business.util.OrgServiceUtil: the HR org structure.
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Reads the admin-org tree of the host's records.
 */
public final class OrgServiceUtil {
    private OrgServiceUtil() {
    }

    /**
     * The admin org with no parent; 0 when none is kept.
     */
    public static long getHRRootOrgId() {
        for (DynamicObject org : Store.get().query("haos_adminorghr", new QFilter[]{new QFilter("parentorg", "is null", null)})) {
            return org.getLong("id");
        }
        return 0L;
    }
}
