// Stand-in for the host's kd.bos.entity.param.AppParam: which app's parameters, for which org.
package kd.bos.entity.param;

/**
 * The app and org whose parameters are read.
 */
public class AppParam {
    private final String appId;
    private final Long orgId;

    public AppParam(String appId, Long orgId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public Long getOrgId() {
        return orgId;
    }
}
