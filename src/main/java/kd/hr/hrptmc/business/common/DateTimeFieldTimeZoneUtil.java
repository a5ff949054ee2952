package kd.hr.hrptmc.business.common;

import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import java.util.Arrays;
import java.util.List;

import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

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
            // Virtual-entity fields and fields that are not date-time are left without a transform
            // type.
            if (queryField.isVirtualEntityField()
                    || !FieldControlType.DATE_TIME.getValue().equals(queryField.getControlType())) {
                continue;
            }
            DynamicProperty property = AnalyseObjectUtil.parseFieldAliasGetProperty(queryField.getEntityNumber(),
                    queryField.getFieldAlias(), entityTypeUtil);
            // A property that is not a DateTimeProp leaves the field unchanged.
            if (property instanceof DateTimeProp) {
                queryField.setTimeZoneTransType(((DateTimeProp) property).getTimeZoneTransType());
            }
        }
    }

    /**
     * Gives the report's row and column fields the time zone of the query field they show.
     */
    public static void setFieldTimeZone(List<QueryFieldBo> queryFields, List<ReportField> rowFields, List<ReportField> columnFields) {
        for (List<ReportField> fields : Arrays.asList(rowFields, columnFields)) {
            if (fields == null) {
                continue;
            }
            for (ReportField field : fields) {
                // Only query fields that carry time zone info count. A report field with no match
                // keeps its current time zone.
                queryFields.stream().filter(queryField -> queryField.getTimeZoneInfo() != null
                        && queryField.getFieldAlias().equals(field.getFieldAlias())).findFirst()
                        .ifPresent(queryField -> field.setTimeZone(queryField.getTimeZoneInfo().getTimeZone()));
            }
        }
    }

    /**
     * Gives a filter the time zone of the query field it filters on (a split date's field is the
     * part of its alias before the "!").
     */
    public static void setTimeZoneInfoIntoFilterBo(FilterBo filterBo, List<QueryFieldBo> queryFields) {
        if (filterBo == null || filterBo.getFieldAlias() == null || queryFields == null) {
            return;
        }
        // "date!year" gives "date". An alias without "!" is used whole.
        String alias = filterBo.getFieldAlias().split("!")[0];
        for (QueryFieldBo queryField : queryFields) {
            if (alias.equals(queryField.getFieldAlias())) {
                // The first field with this alias wins, even when its time zone info is null,
                // which then clears the filter's.
                filterBo.setTimeZoneInfo(queryField.getTimeZoneInfo());
                return;
            }
        }
    }

    /**
     * The date format the user sees dates in.
     */
    public static String getUserDateFormat() {
        return "yyyy-MM-dd";
    }

    /**
     * The date-time format the user sees date-times in.
     */
    public static String getUserDateTimeFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * Gives a query scheme's field the time zone of the analysis object's field of its alias.
     */
    public static void setTimeZoneInfoIntoFilterBo(QuerySchemeFieldBo fieldBo, List<QueryFieldBo> queryFields) {
        if (fieldBo == null || fieldBo.getFieldAlias() == null || queryFields == null) {
            return;
        }
        String alias = fieldBo.getFieldAlias().split("!")[0];
        // As for filters: the first field with this alias wins, and a null time zone info is
        // copied too.
        queryFields.stream().filter(queryField -> alias.equals(queryField.getFieldAlias())).findFirst()
                .ifPresent(queryField -> fieldBo.setTimeZoneInfo(queryField.getTimeZoneInfo()));
    }
}
