/*
 * Carries the filter conditions built for a report page, split into three lists of QFilter,
 * together with the org summary setting. The no-argument constructor starts with three empty
 * lists. The three-argument constructor takes the on and where lists as given and leaves the
 * pre-index list empty.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The conditions a report page's filters make: on the data rows (where), on the joined entities
 * (on), on the preset indexes, and how the admin-org filter sums orgs.
 */
public class RptFilterInfo {
    private AdminOrgSummaryInfo adminOrgSummaryInfo;
    private List<QFilter> onQFilter = new ArrayList<>(10);
    private List<QFilter> whereQFilter = new ArrayList<>(10);
    private List<QFilter> preIdxQFilter = new ArrayList<>(10);

    public RptFilterInfo() {
    }

    /**
     * The lists passed in are kept, not copied, so later addWhereQFilter calls also add to the
     * caller's list. Passing null for whereQFilter makes addWhereQFilter throw
     * NullPointerException.
     */
    public RptFilterInfo(AdminOrgSummaryInfo adminOrgSummaryInfo, List<QFilter> onQFilter, List<QFilter> whereQFilter) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.onQFilter = onQFilter;
        this.whereQFilter = whereQFilter;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public List<QFilter> getOnQFilter() {
        return onQFilter;
    }

    public void setOnQFilter(List<QFilter> onQFilter) {
        this.onQFilter = onQFilter;
    }

    public List<QFilter> getWhereQFilter() {
        return whereQFilter;
    }

    public void setWhereQFilter(List<QFilter> whereQFilter) {
        this.whereQFilter = whereQFilter;
    }

    /**
     * Appends to whichever list is held, including one handed in through setWhereQFilter or the
     * constructor.
     */
    public void addWhereQFilter(QFilter qFilter) {
        whereQFilter.add(qFilter);
    }

    public List<QFilter> getPreIdxQFilter() {
        return preIdxQFilter;
    }

    public void setPreIdxQFilter(List<QFilter> preIdxQFilter) {
        this.preIdxQFilter = preIdxQFilter;
    }
}
