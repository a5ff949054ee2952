/*
 * Carries the inputs of one org-permission check as mutable fields, filled all at once by the
 * six-argument constructor or one by one through setters; no value is validated.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.Date;

/**
 * Whose org permission a report page's admin-org filter asks for: the app and form, the user, the
 * date, the permission item and the org property of the form.
 */
public class AuthorityInfo {
    private String appId;
    private String formId;
    /**
     * A primitive long, so an instance from the no-argument constructor reports user 0, not null,
     * until setUserId is called.
     */
    private long userId;
    private Date date;
    private String permItemId;
    private String propKey;

    public AuthorityInfo() {
    }

    public AuthorityInfo(String appId, String formId, long userId, Date date, String permItemId, String propKey) {
        this.appId = appId;
        this.formId = formId;
        this.userId = userId;
        // The Date reference is stored as given, not copied, so later changes to the caller's Date
        // object show through getDate.
        this.date = date;
        this.permItemId = permItemId;
        this.propKey = propKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }
}
