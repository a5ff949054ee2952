package kd.hr.hrptmc.common.model.center;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One value a lookup filter of a published report offers: its id, name and the field it belongs to.
 */
public class EsF7QueryResult {
    /**
     * A String id, with fieldAlias naming the field it answers, as in EsF7QueryParam.
     */
    private String id;
    private LocaleString name;
    /**
     * Lets the results of one lookup be sorted back to the field they were asked for.
     */
    private String fieldAlias;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
