// Stand-in for the host's kd.bos.form.plugin.impt.ImportBillData: one parsed row waiting for import.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/**
 * A parsed row: its data and the rows of the file it spans.
 */
public class ImportBillData {
    private final JSONObject data;
    private final int endIndex;

    public ImportBillData(JSONObject data, int startIndex, int endIndex, String entryKey) {
        this.data = data;
        this.endIndex = endIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }
}
