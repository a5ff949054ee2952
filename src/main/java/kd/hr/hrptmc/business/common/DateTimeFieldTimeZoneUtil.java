package kd.hr.hrptmc.business.common;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateTimeProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * Time zone settings of the date-time fields of analysis objects.
 */
public final class DateTimeFieldTimeZoneUtil {

    private DateTimeFieldTimeZoneUtil() {
    }

    /**
     * Gives each date-time query field the time zone transform type of its property.
     */
    public static void buildTimeZoneInfoIntoQueryField(List<QueryFieldBo> queryFields, MainEntityTypeUtil entityTypeUtil) {
        for (QueryFieldBo queryField : queryFields) {
            if (queryField.isVirtualEntityField()
                    || !FieldControlType.DATE_TIME.getValue().equals(queryField.getControlType())) {
                continue;
            }
            DynamicProperty property = AnalyseObjectUtil.parseFieldAliasGetProperty(queryField.getEntityNumber(),
                    queryField.getFieldAlias(), entityTypeUtil);
            if (property instanceof DateTimeProp) {
                queryField.setTimeZoneTransType(((DateTimeProp) property).getTimeZoneTransType());
            }
        }
    }

    public static void setFieldTimeZone(List<QueryFieldBo> queryFields, List<ReportField> rowFields, List<ReportField> columnFields) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: time zones of a report's date-time fields");
    }
}
