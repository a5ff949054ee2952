package kd.hr.hrptmc.common.model.center;

import java.util.Date;

/**
 * What a report page opened from the report center reads: the published report's value index, the
 * version of its values, the filter ranges a subscription or share sets (FilterBo JSON), and the
 * search request the report's query became.
 */
public class EsQueryInfo {
    private String indexId;
    /**
     * The Date is kept as given, not copied, so a caller that later changes it changes this value.
     */
    private Date versionTime;
    private String filterRange;
    private String request;

    public EsQueryInfo() {
    }

    /**
     * Leaves request null; it is set separately, once the report's query has been turned into a
     * search request.
     */
    public EsQueryInfo(String indexId, Date versionTime, String filterRange) {
        this.indexId = indexId;
        this.versionTime = versionTime;
        this.filterRange = filterRange;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public Date getVersionTime() {
        return versionTime;
    }

    public void setVersionTime(Date versionTime) {
        this.versionTime = versionTime;
    }

    public String getFilterRange() {
        return filterRange;
    }

    public void setFilterRange(String filterRange) {
        this.filterRange = filterRange;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
