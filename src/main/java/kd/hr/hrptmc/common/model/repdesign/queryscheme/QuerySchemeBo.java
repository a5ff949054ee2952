/*
 * Holds one saved query scheme of a report as a mutable bean: its id, localized name, position,
 * owning report id, publish type, four flags and the list of conditions that make up the scheme.
 * Getters return the stored references, so a caller that edits the returned condition list edits
 * the scheme itself.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A saved query scheme of a report: its name, owner flags and conditions.
 */
public class QuerySchemeBo {
    private String id;
    private LocaleString schemeName;
    /**
     * An int, so it reads 0 until set.
     */
    private int index;
    private String reportManageId;
    private String publishType;
    /**
     * This flag and the three after it are primitives. Each reads false until set and can never be
     * null, unlike the Boolean flags of the total settings.
     */
    private boolean shareScm;
    private boolean defaultScm;
    private boolean owner;
    private boolean changed;
    /**
     * Null until set. Each entry pairs a field with a comparison and a value.
     */
    private List<QuerySchemeValueBo> querySchemeList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(LocaleString schemeName) {
        this.schemeName = schemeName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getReportManageId() {
        return reportManageId;
    }

    public void setReportManageId(String reportManageId) {
        this.reportManageId = reportManageId;
    }

    public String getPublishType() {
        return publishType;
    }

    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    public boolean getShareScm() {
        return shareScm;
    }

    public void setShareScm(boolean shareScm) {
        this.shareScm = shareScm;
    }

    public boolean getDefaultScm() {
        return defaultScm;
    }

    public void setDefaultScm(boolean defaultScm) {
        this.defaultScm = defaultScm;
    }

    public boolean getOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean getChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public List<QuerySchemeValueBo> getQuerySchemeList() {
        return querySchemeList;
    }

    public void setQuerySchemeList(List<QuerySchemeValueBo> querySchemeList) {
        this.querySchemeList = querySchemeList;
    }
}
