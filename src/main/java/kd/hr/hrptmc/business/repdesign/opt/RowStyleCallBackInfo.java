package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;

/**
 * The report body restyled after a row style change.
 */
public class RowStyleCallBackInfo {
    private final String method = "setRowStyle";
    private List<ReportBodyRowInfo> body;

    /**
     * The body list is held as passed, so the rows returned are the caller's own objects.
     */
    public RowStyleCallBackInfo(List<ReportBodyRowInfo> body) {
        this.body = body;
    }

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }

    public List<ReportBodyRowInfo> getBody() {
        return body;
    }
}
