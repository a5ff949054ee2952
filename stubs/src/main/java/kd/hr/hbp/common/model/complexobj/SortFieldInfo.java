// Stand-in for the host's kd.hr.hbp.common.model.complexobj.SortFieldInfo.
package kd.hr.hbp.common.model.complexobj;

import java.util.List;

public class SortFieldInfo {

    private String alias;
    private boolean desc;
    private List<Object> sortValues;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean getDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    public List<Object> getSortValues() {
        return sortValues;
    }

    public void setSortValues(List<Object> sortValues) {
        this.sortValues = sortValues;
    }
}
