package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * How an admin org field summarizes: its alias and path, whether sub-orgs are included, whether
 * the report shows as an org tree, the org version date and whether the tree result is cached.
 */
public class AdminOrgSummaryInfo {
    /**
     * A primitive long, so an unset structure reads as zero rather than null.
     */
    private long admOrgArchitectureId;
    /**
     * Boxed so that null can stand for all sub-levels.
     */
    private Integer querySubLevel;

    /**
     * Final and created once. The setter copies into it, so the caller's list is never kept, and
     * the getter returns this live list.
     */
    private final List<Long> adminOrgIds = new ArrayList<>(4);
    private int currentLevel;
    private String adminOrgFieldAlias;
    private String adminOrgFieldFullPath;
    private boolean includeSubOrg;
    private boolean treeShow;
    /**
     * True by default, so the tree result is cached unless a caller turns it off.
     */
    private boolean insertCache = true;
    private boolean showAllSummaryLevel;
    private Date date;
    private Integer summaryLevel;
    private AuthorityInfo authorityInfo;

    public String getAdminOrgFieldAlias() {
        return adminOrgFieldAlias;
    }

    public void setAdminOrgFieldAlias(String adminOrgFieldAlias) {
        this.adminOrgFieldAlias = adminOrgFieldAlias;
    }

    public String getAdminOrgFieldFullPath() {
        return adminOrgFieldFullPath;
    }

    public void setAdminOrgFieldFullPath(String adminOrgFieldFullPath) {
        this.adminOrgFieldFullPath = adminOrgFieldFullPath;
    }

    public boolean getIncludeSubOrg() {
        return includeSubOrg;
    }

    public void setIncludeSubOrg(boolean includeSubOrg) {
        this.includeSubOrg = includeSubOrg;
    }

    public boolean getTreeShow() {
        return treeShow;
    }

    public void setTreeShow(boolean treeShow) {
        this.treeShow = treeShow;
    }

    public boolean getInsertCache() {
        return insertCache;
    }

    public void setInsertCache(boolean insertCache) {
        this.insertCache = insertCache;
    }

    public boolean getShowAllSummaryLevel() {
        return showAllSummaryLevel;
    }

    public void setShowAllSummaryLevel(boolean showAllSummaryLevel) {
        this.showAllSummaryLevel = showAllSummaryLevel;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The last org level the summary shows, as the user entered it; null leaves it to the result.
     */
    public Integer getSummaryLevel() {
        return summaryLevel;
    }

    public void setSummaryLevel(Integer summaryLevel) {
        this.summaryLevel = summaryLevel;
    }

    public List<Long> getAdminOrgIds() {
        return adminOrgIds;
    }

    public void setAdminOrgIds(List<Long> adminOrgIds) {
        // Clears before copying, so the new ids replace the old ones rather than adding to them. A
        // null list throws after the clear and leaves the ids empty.
        this.adminOrgIds.clear();
        this.adminOrgIds.addAll(adminOrgIds);
    }

    public AuthorityInfo getAuthorityInfo() {
        return authorityInfo;
    }

    public void setAuthorityInfo(AuthorityInfo authorityInfo) {
        this.authorityInfo = authorityInfo;
    }

    /**
     * Makes the org the only one whose children are summed.
     */
    public void addAndClearOldAdminOrgId(long adminOrgId) {
        // Clears first, so exactly one id remains, even when it was already present.
        adminOrgIds.clear();
        adminOrgIds.add(adminOrgId);
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    /**
     * The admin-org structure the orgs are summed in.
     */
    public long getAdmOrgArchitectureId() {
        return admOrgArchitectureId;
    }

    public void setAdmOrgArchitectureId(long admOrgArchitectureId) {
        this.admOrgArchitectureId = admOrgArchitectureId;
    }

    /**
     * How many levels of sub-orgs the filter takes in; null for all of them.
     */
    public Integer getQuerySubLevel() {
        return querySubLevel;
    }

    public void setQuerySubLevel(Integer querySubLevel) {
        this.querySubLevel = querySubLevel;
    }
}
