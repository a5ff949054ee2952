// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.labelandreport.ModifyFieldNameBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A field's new name, as the modify-field-name dialog returns it.
 */
public class ModifyFieldNameBo {

    private String fieldAlias;

    private LocaleString name;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return fieldAlias + "=" + name;
    }
}
