package kd.hr.hrptmc.business.datastore.metadata.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.anobj.AnObjDataExtractService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.QFilterRebuildUtil;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

/**
 * Turns a published report's query into a query of its extracted data.
 */
public class RptDataExtractQueryConverter {
    private static final RptDataExtractQueryConverter INSTANCE = new RptDataExtractQueryConverter();

    /** The extraction table of an analysis object is this prefix and the object's id. */
    private static final String TABLE_PREFIX = "tk_hrptmc_ex_";

    /** The texts a date may have been extracted as: a date-time, a date, or a date's own text. */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "EEE MMM dd HH:mm:ss zzz yyyy"};

    public static RptDataExtractQueryConverter getInstance() {
        return INSTANCE;
    }

    /**
     * A report on an analysis object whose data is not extracted queries the live data as it is;
     * one whose extraction ran (the report's own, its parameters' schedule status "2", or its
     * analysis object's, run status "2") reads the extracted table instead.
     */
    public void convertReportQueryParam(ReportCalculateInfo calculateInfo) {
        Long anObjId = calculateInfo.getAnObjRelId();
        if (anObjId == null) {
            return;
        }
        DynamicObject paramConfig = calculateInfo.getReportId() == null ? null
                : ReportManageService.getParamConfigWithSchedule(calculateInfo.getReportId());
        boolean reportExtracted = paramConfig != null && paramConfig.getBoolean("enableextract")
                && "2".equals(paramConfig.getString("schedulestatus"));
        AnObjExtractConfigBo config = AnObjDataExtractService.getInstance().getAnObjExtractConfig(anObjId);
        // && binds tighter than ||, so the report's own finished extraction is enough on its own.
        // Otherwise the analysis object's extraction must be open and finished.
        if (reportExtracted || config != null && config.isOpenExtract() && "2".equals(config.getRunStatus())) {
            // For object id 1001 the table is "tk_hrptmc_ex_1001".
            calculateInfo.setDataExtractTable(TABLE_PREFIX + anObjId);
        }
    }

    /**
     * The rows of the extracted table keyed by field alias (the table's columns field0, field1, ...
     * hold the analysis object's query fields in their order), each value in its field's type, that
     * the table's query finds with the report's filters on its columns; a combo field shows its
     * value's caption, as the live query does.
     */
    public List<Map<String, Object>> queryRows(ReportCalculateInfo calculateInfo) {
        List<QueryFieldBo> fields = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(calculateInfo.getAnObjRelId());
        // Three fields give "field0,field1,field2". Column i must hold the object's i-th query
        // field, so the field order must match the order used at extraction.
        String select = IntStream.range(0, fields.size()).mapToObj(i -> "field" + i).collect(Collectors.joining(","));
        List<QFilter> filters = new ArrayList<>();
        if (calculateInfo.getqFilterList() != null) {
            filters.addAll(calculateInfo.getqFilterList());
        }
        if (calculateInfo.getJoinQFilterList() != null) {
            filters.addAll(calculateInfo.getJoinQFilterList());
        }
        // Join filters are rewritten against the same columns as the report's own filters.
        QFilter[] columnFilters = filters.stream().map(filter -> QFilterRebuildUtil.rebuild(filter, condition -> columnFilter(condition, fields)))
                .toArray(QFilter[]::new);
        DynamicObjectCollection records = new HRBaseServiceHelper(calculateInfo.getDataExtractTable())
                .queryOriginalCollection(select, columnFilters);
        List<Map<String, Object>> rows = new ArrayList<>(records.size());
        for (DynamicObject record : records) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < fields.size(); i++) {
                row.put(fields.get(i).getFieldAlias(), typed(record.getString("field" + i), fields.get(i).getValueType()));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * A condition on a field alias as one on the field's column, its value as the column holds it:
     * a combo field's value as its caption, a date as the extraction's text of it.
     */
    private static QFilter columnFilter(QFilter condition, List<QueryFieldBo> fields) {
        // A condition on an alias that is not among the fields passes through unchanged.
        int index = IntStream.range(0, fields.size()).filter(i -> fields.get(i).getFieldAlias().equals(condition.getProperty()))
                .findFirst().orElse(-1);
        if (index < 0) {
            return new QFilter(condition.getProperty(), condition.getCP(), condition.getValue());
        }
        List<ValueMapItem> items = comboItems(fields.get(index));
        // Dates become "yyyy-MM-dd HH:mm:ss" text to compare with the stored text. A combo value
        // is matched to its item by string form and replaced by its caption. Unmatched values pass
        // as given.
        UnaryOperator<Object> text = value -> value instanceof Date ? new SimpleDateFormat(DATE_PATTERNS[0]).format(value)
                : items.stream().filter(item -> item.getValue().equals(String.valueOf(value))).findFirst()
                .<Object>map(item -> item.getName().getLocaleValue()).orElse(value);
        Object value = condition.getValue();
        // For "in"-style conditions, collections and arrays are converted element by element.
        Object columnValue = value instanceof Collection ? ((Collection<?>) value).stream().map(text).collect(Collectors.toList())
                : value instanceof Object[] ? Arrays.stream((Object[]) value).map(text).toArray() : text.apply(value);
        return new QFilter("field" + index, condition.getCP(), columnValue);
    }

    private static Object typed(String text, String valueType) {
        // Null text stays null, and an unknown or missing type keeps the text.
        if (text == null || valueType == null) {
            return text;
        }
        switch (valueType) {
            case "bigdecimal":
                // Non-numeric text throws NumberFormatException here and for the integer and long
                // types.
                return new BigDecimal(text);
            case "integer":
                return Integer.valueOf(text);
            case "long":
                return Long.valueOf(text);
            case "boolean":
                // Any text other than "true", ignoring case, gives false.
                return Boolean.valueOf(text);
            case "date":
            case "datetime":
                // The date-time pattern must come before the date pattern, or parsing would stop
                // at the date and drop the time. Locale.US lets the third pattern read English day
                // and month names.
                for (String pattern : DATE_PATTERNS) {
                    try {
                        return new SimpleDateFormat(pattern, Locale.US).parse(text);
                    } catch (ParseException e) {
                        // the next pattern
                    }
                }
                // Text matching no pattern stays a string.
                return text;
            default:
                return text;
        }
    }

    /**
     * The items of a combo field, as its entity defines them; none for another field.
     */
    private static List<ValueMapItem> comboItems(QueryFieldBo field) {
        String path = field.getFieldPath();
        int dot = path == null ? -1 : path.indexOf('.');
        // Only combo fields whose path has the form "entity.property" get items.
        if (!"combo".equals(field.getControlType()) || dot < 0) {
            return Collections.emptyList();
        }
        Object property = EntityMetadataCache.getDataEntityType(path.substring(0, dot)).getProperty(path.substring(dot + 1));
        return property instanceof ComboProp ? ((ComboProp) property).getComboItems() : Collections.emptyList();
    }
}
