// Stand-in for the host's kd.hr.hbp.business.servicehelper.HRCloudServiceHelper.
package kd.hr.hbp.business.servicehelper;

/**
 * How the HR cloud is deployed: shared by many tenants when the system property
 * standin.multitenants is true.
 */
public final class HRCloudServiceHelper {
    private HRCloudServiceHelper() {
    }

    public static boolean isMultiTenants() {
        return Boolean.getBoolean("standin.multitenants");
    }
}
