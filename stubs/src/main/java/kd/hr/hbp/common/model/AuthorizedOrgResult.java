// Stand-in for the HR base layer's kd.hr.hbp.common.model.AuthorizedOrgResult.
package kd.hr.hbp.common.model;

import java.util.List;

/**
 * The admin orgs a user may see: all of them, or those listed.
 */
public class AuthorizedOrgResult {
    private final boolean hasAllOrgPerm;
    private final List<Long> hasPermOrgs;

    public AuthorizedOrgResult(boolean hasAllOrgPerm, List<Long> hasPermOrgs) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
