// Stand-in for the host's kd.bos.form.plugin.impt.ImportBillData: one parsed row waiting for import.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/**
 * A parsed row: its data and the rows of the file it spans.
 */
public class ImportBillData {
    private final JSONObject data;
    private final int startIndex;
    private final int endIndex;
    private final String entryKey;

    public ImportBillData(JSONObject data, int startIndex, int endIndex, String entryKey) {
        this.data = data;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.entryKey = entryKey;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }
}
