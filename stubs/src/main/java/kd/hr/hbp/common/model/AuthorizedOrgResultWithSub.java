// Stand-in for the HR base layer's kd.hr.hbp.common.model.AuthorizedOrgResultWithSub.
package kd.hr.hbp.common.model;

import java.util.List;

/**
 * The admin orgs a user may see, each listed org with its subordinate orgs.
 */
public class AuthorizedOrgResultWithSub extends AuthorizedOrgResult {
    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm, List<Long> hasPermOrgs) {
        super(hasAllOrgPerm, hasPermOrgs);
    }

    /**
     * Every org.
     */
    public static AuthorizedOrgResultWithSub allOrg() {
        return new AuthorizedOrgResultWithSub(true, List.of());
    }
}
