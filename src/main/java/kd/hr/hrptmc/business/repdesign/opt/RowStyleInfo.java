package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import java.util.Map;
import kd.hr.hrptmc.business.repdesign.info.ReportLastStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;

/**
 * A row style sent by the designer: the style rules of each field and the colours last used.
 */
public class RowStyleInfo {
    /**
     * Each field may carry several style rules, kept in list order.
     */
    private Map<String, List<ReportStyleMapInfo>> fieldStyleMap;
    /**
     * This stays null until set, so readers must allow for no last style.
     */
    private ReportLastStyleInfo lastStyle;

    public Map<String, List<ReportStyleMapInfo>> getFieldStyleMap() {
        return fieldStyleMap;
    }

    public void setFieldStyleMap(Map<String, List<ReportStyleMapInfo>> fieldStyleMap) {
        this.fieldStyleMap = fieldStyleMap;
    }

    public ReportLastStyleInfo getLastStyle() {
        return lastStyle;
    }

    public void setLastStyle(ReportLastStyleInfo lastStyle) {
        this.lastStyle = lastStyle;
    }
}
