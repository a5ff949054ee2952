package kd.hr.hrptmc.business.exp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

/**
 * Builds the sheet configuration of each exported entity from its metadata.
 */
public final class HReportConfExpEntityConfHolder {

    private HReportConfExpEntityConfHolder() {
    }

    /**
     * The configuration of the entity's sheet: the id, then every field of the head in order; a
     * base-data field adds the number and name of the record it refers to. An entry is one column
     * whose cell lists its rows, each with the entry's own fields in the same form.
     */
    public static HReportConfExpEntityConf getExpConfInstance(MainEntityTypeUtil entityTypeUtil, HREXPImpEnum expEnum) {
        // A null enum gives null instead of a configuration, so callers must check the result.
        if (expEnum == null) {
            return null;
        }
        MainEntityType entityType = entityTypeUtil.getMainEntityType(expEnum.getNumber());
        List<String> columns = new ArrayList<>();
        // The id is added first here, and addColumns skips it, so it appears once and always
        // leads.
        columns.add(entityType.getPrimaryKeyName());
        Map<String, List<String>> entryColumns = new LinkedHashMap<>();
        addColumns(entityTypeUtil, entityType, columns, entryColumns);
        return new HReportConfExpEntityConf(expEnum, entityType, columns, entryColumns);
    }

    private static void addColumns(MainEntityTypeUtil entityTypeUtil, DynamicObjectType type, List<String> columns,
            Map<String, List<String>> entryColumns) {
        for (DynamicProperty property : type.getProperties()) {
            String name = property.getName();
            // For an entry this is the row type's key, so entry rows carry no row id.
            if (name.equals(type.getPrimaryKeyName())) {
                continue;
            }
            columns.add(name);
            // The entry's own name stays in columns. Its cell holds the rows as JSON.
            if (property instanceof EntryProp) {
                List<String> rowColumns = new ArrayList<>();
                addColumns(entityTypeUtil, ((EntryProp) property).getItemType(), rowColumns, entryColumns);
                entryColumns.put(name, rowColumns);
            } else if (property instanceof BasedataProp) {
                MainEntityType refType = entityTypeUtil.getMainEntityType(((BasedataProp) property).getBaseEntityId());
                // Each extra column is added only when the referenced entity has that property. A
                // base-data field "org" with both gives "org", "org.number" and "org.name".
                if (refType.getProperty("number") != null) {
                    columns.add(name + ".number");
                }
                if (refType.getProperty("name") != null) {
                    columns.add(name + ".name");
                }
            }
        }
    }
}
