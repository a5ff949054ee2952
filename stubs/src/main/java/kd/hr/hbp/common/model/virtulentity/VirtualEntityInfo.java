// Stand-in for the HR base layer's kd.hr.hbp.common.model.virtulentity.VirtualEntityInfo.
package kd.hr.hbp.common.model.virtulentity;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A virtual entity with its fields.
 */
public class VirtualEntityInfo {

    private String number;

    private LocaleString name;

    private List<VirtualFieldInfo> fieldInfoList;

    private boolean summaryQueryByBatch;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public List<VirtualFieldInfo> getFieldInfoList() {
        return fieldInfoList;
    }

    public void setFieldInfoList(List<VirtualFieldInfo> fieldInfoList) {
        this.fieldInfoList = fieldInfoList;
    }

    public boolean isSummaryQueryByBatch() {
        return summaryQueryByBatch;
    }

    public void setSummaryQueryByBatch(boolean summaryQueryByBatch) {
        this.summaryQueryByBatch = summaryQueryByBatch;
    }
}
