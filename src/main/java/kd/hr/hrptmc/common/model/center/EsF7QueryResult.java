package kd.hr.hrptmc.common.model.center;

/**
 * One value a lookup filter of a published report offers: its id, name and the field it belongs to.
 */
public class EsF7QueryResult {
    private String id;
    private String name;
    private String fieldAlias;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
