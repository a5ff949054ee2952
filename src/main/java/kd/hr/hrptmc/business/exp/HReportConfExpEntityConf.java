package kd.hr.hrptmc.business.exp;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

/**
 * What one sheet of a configuration export holds: the entity, its type and the columns, each a
 * field key or, for a base-data field, "field.number" and "field.name" beside its id.
 */
public class HReportConfExpEntityConf {

    private final HREXPImpEnum expEnum;

    private final MainEntityType entityType;

    private final List<String> columns;

    public HReportConfExpEntityConf(HREXPImpEnum expEnum, MainEntityType entityType, List<String> columns) {
        this.expEnum = expEnum;
        this.entityType = entityType;
        this.columns = columns;
    }

    public HREXPImpEnum getExpEnum() {
        return expEnum;
    }

    public String getEntityNumber() {
        return expEnum.getNumber();
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public List<String> getColumns() {
        return columns;
    }
}
