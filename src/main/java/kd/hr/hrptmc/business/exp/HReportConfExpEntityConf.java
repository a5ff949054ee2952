package kd.hr.hrptmc.business.exp;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

/**
 * What one sheet of a configuration export holds: the entity, its type and the columns, each a
 * field key or, for a base-data field, "field.number" and "field.name" beside its id; an entry's
 * column holds its rows as a JSON list of such cells.
 */
public class HReportConfExpEntityConf {

    private final HREXPImpEnum expEnum;

    private final MainEntityType entityType;

    private final List<String> columns;

    /**
     * This is keyed by an entry's column name. Each value is that entry's row columns, built the
     * same way as the head's. Nested entries add their keys to this same map.
     */
    private final Map<String, List<String>> entryColumns;

    public HReportConfExpEntityConf(HREXPImpEnum expEnum, MainEntityType entityType, List<String> columns,
            Map<String, List<String>> entryColumns) {
        this.expEnum = expEnum;
        this.entityType = entityType;
        this.columns = columns;
        this.entryColumns = entryColumns;
    }

    public HREXPImpEnum getExpEnum() {
        return expEnum;
    }

    /**
     * This is the enum's number, which is also the entity the service queries.
     */
    public String getEntityNumber() {
        return expEnum.getNumber();
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public List<String> getColumns() {
        return columns;
    }

    /**
     * The columns of each entry's rows, by the entry's column.
     */
    public Map<String, List<String>> getEntryColumns() {
        return entryColumns;
    }
}
