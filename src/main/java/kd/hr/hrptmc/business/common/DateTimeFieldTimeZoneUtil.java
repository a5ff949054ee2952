package kd.hr.hrptmc.business.common;

import kd.hr.hrptmc.business.repdesign.field.ReportField;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateTimeProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.anobj.TimeZoneInfo;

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

    /**
     * Gives each row and column field of a report the time zone of the query field it reads.
     */
    public static void setFieldTimeZone(List<QueryFieldBo> queryFields, List<ReportField> rowFields, List<ReportField> columnFields) {
        if (queryFields == null) {
            return;
        }
        Map<String, TimeZoneInfo> timeZones = new HashMap<>();
        queryFields.stream().filter(queryField -> queryField.getTimeZoneInfo() != null)
                .forEach(queryField -> timeZones.put(queryField.getFieldAlias(), queryField.getTimeZoneInfo()));
        for (List<ReportField> fields : Arrays.asList(rowFields, columnFields)) {
            if (fields != null) {
                fields.forEach(field -> field.setTimeZoneInfo(timeZones.get(field.getFieldAlias())));
            }
        }
    }
}
