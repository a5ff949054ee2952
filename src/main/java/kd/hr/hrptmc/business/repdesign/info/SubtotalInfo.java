/*
 * Holds subtotal settings as mutable state: a flag, a localized name and the list of fields, each
 * read and written through its own accessor pair with no checks.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Whether a report shows subtotals, their name and the fields they break on.
 */
public class SubtotalInfo {

    private boolean subtotal;
    private LocaleString name;
    /**
     * Null until set, and the setter keeps the caller's own list rather than a copy.
     */
    private List<FieldInfo> fields;

    public boolean getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(boolean subtotal) {
        this.subtotal = subtotal;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }
}
