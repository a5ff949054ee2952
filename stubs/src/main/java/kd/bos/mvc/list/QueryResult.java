// Stand-in for the host's query result of a list page.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * How many rows a list's query found, which the list shows beside its page.
 */
public class QueryResult {
    private int dataCount;

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    /**
     * The same count for a bill list; the stand-in shows one count.
     */
    public void setBillDataCount(int billDataCount) {
        this.dataCount = billDataCount;
    }

    /**
     * Not kept: the list shows the rows getData returns.
     */
    public void setCollection(DynamicObjectCollection collection) {
    }
}
