/*
 * The column map starts empty and keeps entries in put order, so columns are read back in the
 * order they were added.
 */
package kd.hr.hrptmc.common.model.exp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One exported record: its cell texts by column key.
 */
public class ExpEntityBo {

    private String entityNumber;

    private Map<String, String> values = new LinkedHashMap<>();

    public ExpEntityBo() {
    }

    public ExpEntityBo(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Map<String, String> getValues() {
        return values;
    }

    /**
     * Replaces the map with the caller's own, whose ordering then applies; passing null makes
     * getValues return null.
     */
    public void setValues(Map<String, String> values) {
        this.values = values;
    }
}
