package kd.hr.hrptmc.business.exp;

import java.util.ArrayList;
import java.util.List;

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
     * base-data field adds the number and name of the record it refers to.
     */
    public static HReportConfExpEntityConf getExpConfInstance(MainEntityTypeUtil entityTypeUtil, HREXPImpEnum expEnum) {
        if (expEnum == null) {
            return null;
        }
        MainEntityType entityType = entityTypeUtil.getMainEntityType(expEnum.getNumber());
        List<String> columns = new ArrayList<>();
        columns.add(entityType.getPrimaryKeyName());
        for (DynamicProperty property : entityType.getProperties()) {
            String name = property.getName();
            if (property instanceof EntryProp || name.equals(entityType.getPrimaryKeyName())) {
                continue;
            }
            columns.add(name);
            if (property instanceof BasedataProp) {
                MainEntityType refType = entityTypeUtil.getMainEntityType(((BasedataProp) property).getBaseEntityId());
                if (refType.getProperty("number") != null) {
                    columns.add(name + ".number");
                }
                if (refType.getProperty("name") != null) {
                    columns.add(name + ".name");
                }
            }
        }
        return new HReportConfExpEntityConf(expEnum, entityType, columns);
    }
}
