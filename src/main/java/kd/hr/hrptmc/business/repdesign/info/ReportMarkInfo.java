/*
 * Holds whether a report mark is shown, as a string flag, and its text keyed by language. Both
 * fields are stored as given by the constructor or setters, and nothing checks that the flag is
 * "1" or "0".
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.Map;

/**
 * A report's mark: whether it is shown ("1" or "0") and its content by language.
 */
public class ReportMarkInfo {

    private String isShow;

    private Map<String, String> localeContent;

    public ReportMarkInfo() {
    }

    public ReportMarkInfo(String isShow, Map<String, String> localeContent) {
        this.isShow = isShow;
        this.localeContent = localeContent;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public Map<String, String> getLocaleContent() {
        return localeContent;
    }

    public void setLocaleContent(Map<String, String> localeContent) {
        this.localeContent = localeContent;
    }
}
