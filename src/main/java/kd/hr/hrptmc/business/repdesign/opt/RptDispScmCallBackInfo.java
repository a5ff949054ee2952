package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;

/**
 * The display scheme chosen for the report.
 */
public class RptDispScmCallBackInfo {
    private final String method = "setDisplayScheme";
    private DisplaySchemeInfo displaySchemeInfo;

    /**
     * The scheme is held as passed, with no null check, so a null scheme is sent as null.
     */
    public RptDispScmCallBackInfo(DisplaySchemeInfo displaySchemeInfo) {
        this.displaySchemeInfo = displaySchemeInfo;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public DisplaySchemeInfo getDisplaySchemeInfo() {
        return displaySchemeInfo;
    }
}
