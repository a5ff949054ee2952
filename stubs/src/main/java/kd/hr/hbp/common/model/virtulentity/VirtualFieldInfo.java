// Stand-in for the HR base layer's virtual entity field info.
package kd.hr.hbp.common.model.virtulentity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A field of a virtual entity.
 */
public class VirtualFieldInfo {

    private String number;

    private LocaleString name;

    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
