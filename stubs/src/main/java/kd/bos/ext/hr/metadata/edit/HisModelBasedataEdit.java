// Stand-in for the host's kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit: the editor of a historical base-data field.
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.BasedataEdit;

public class HisModelBasedataEdit extends BasedataEdit {
    private String selData;
    private String effDateFieldType;

    public String getSelData() {
        return selData;
    }

    /**
     * The date the lookup's historical versions are chosen at.
     */
    public void setSelData(String selData) {
        this.selData = selData;
    }

    public String getEffDateFieldType() {
        return effDateFieldType;
    }

    public void setEffDateFieldType(String effDateFieldType) {
        this.effDateFieldType = effDateFieldType;
    }
}
