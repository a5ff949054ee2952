package kd.hr.hrptmc.business.repdesign.info;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A report's head: its rows and style.
 */
public class ReportHeadInfo {

    public ReportHeadInfo() {
    }

    public ReportHeadInfo(List<ReportHeadRowInfo> rows, ReportStyleInfo hs) {
        this.rows = rows;
        this.hs = hs;
    }


    /**
     * Rows start null; _getStyleMap copes with that and returns an empty map.
     */
    private List<ReportHeadRowInfo> rows;
    private ReportStyleInfo hs;

    public List<ReportHeadRowInfo> getRows() {
        return rows;
    }

    public void setRows(List<ReportHeadRowInfo> rows) {
        this.rows = rows;
    }

    /**
     * The head rows under the name the exporter reads them by.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<ReportHeadRowInfo> getHf() {
        // The very same list as rows, not a copy. Fastjson skips it both ways, so the JSON carries
        // the rows once.
        return rows;
    }

    /**
     * The styles of the head's cells by "column alias_style key", from each head row's styles.
     */
    public Map<String, ReportStyleInfo> _getStyleMap() {
        // Built anew on every call, so changes to the returned map never reach the rows.
        Map<String, ReportStyleInfo> styleMap = new HashMap<>();
        putStyles(rows, styleMap);
        return styleMap;
    }

    private static void putStyles(List<ReportHeadRowInfo> headRows, Map<String, ReportStyleInfo> styleMap) {
        // A null list at any depth adds nothing, so leaf rows need no empty child list.
        if (headRows == null) {
            return;
        }
        for (ReportHeadRowInfo headRow : headRows) {
            if (headRow.getRs() != null) {
                // Keys join alias and style key with an underscore: alias "age" with key "s1"
                // gives "age_s1". Parents are walked before their children, so on a repeated key
                // the entry met later wins.
                headRow.getRs().forEach((key, style) -> styleMap.put(headRow.getCodeAlias() + "_" + key, style));
            }
            putStyles(headRow.getChildren(), styleMap);
        }
    }

    public ReportStyleInfo getHs() {
        return hs;
    }

    public void setHs(ReportStyleInfo hs) {
        this.hs = hs;
    }
}
