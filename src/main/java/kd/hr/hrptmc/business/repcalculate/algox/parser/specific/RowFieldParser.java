package kd.hr.hrptmc.business.repcalculate.algox.parser.specific;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;

/**
 * Reads the ordering of the row fields: a field sorted "asc", "desc" or "custom" orders the rows
 * by its own value (a base data's custom order by its id); a field sorted "field" orders them by
 * the value of the field its sort info names, which the query then carries as an ordering field,
 * and keeps its values in the order that field gave them when the rows are sorted.
 */
public class RowFieldParser {
    private final List<OrderField> rowOrderFieldList = new ArrayList<>();
    private final Map<String, OrderField> queryOrderFieldMap = new LinkedHashMap<>();

    public RowFieldParser(List<ReportField> rowFields) {
        // A null list leaves both collections empty, so no row ordering is applied.
        if (rowFields == null) {
            return;
        }
        for (ReportField field : rowFields) {
            String sort = field.getSortord();
            String key = CalculateAlgoX.keyOf(field);
            // Any other sort value, or a custom or field sort missing its info or field number,
            // adds no ordering.
            if ("asc".equals(sort) || "desc".equals(sort)) {
                rowOrderFieldList.add(new OrderField(key, "desc".equals(sort), null));
            } else if ("custom".equals(sort) && field.getCustomSort() != null) {
                // a base data's custom order lists its ids, which its id column holds
                String column = "basedata".equals(field.getCustomSort().getFieldType())
                        ? CalculateAlgoX.idAliasOf(field.getFieldAlias()) : key;
                rowOrderFieldList.add(new OrderField(column, false, customValues(field.getCustomSort())));
            } else if ("field".equals(sort) && field.getFieldSort() != null
                    && HRStringUtils.isNotEmpty(field.getFieldSort().getNumber())) {
                // The map's insertion order keeps the row fields' order for the query's ordering
                // fields.
                queryOrderFieldMap.put(key, new OrderField(field.getFieldSort().getNumber(),
                        "desc".equals(field.getFieldSort().getSort()), null));
                // the rows keep the order the ordering field gave this field's values, before the
                // sorts of the fields after it
                OrderField queryOrder = new OrderField(key, false, null);
                queryOrder.setQueryOrder(true);
                // Its place in the list keeps this field's rank among the other row fields' sorts.
                rowOrderFieldList.add(queryOrder);
            }
        }
    }

    /**
     * The custom order's values as the rows hold them: an enum field's stored values become the
     * captions its rows show.
     */
    private static List<String> customValues(CustomSortInfo customSort) {
        if (!"enum".equals(customSort.getFieldType())) {
            return customSort.getValue();
        }
        // The enum's entity is looked up on each call, once per custom-sorted enum field.
        DynamicProperty property = new MainEntityTypeUtil().getMainEntityType(customSort.getEntityNumber())
                .findProperty(customSort.getField());
        // A field that is not a combo property keeps its stored values unchanged.
        if (!(property instanceof ComboProp)) {
            return customSort.getValue();
        }
        return customSort.getValue().stream().map(((ComboProp) property)::getItemByName).collect(Collectors.toList());
    }

    public List<OrderField> getRowOrderFieldList() {
        return rowOrderFieldList;
    }

    public Map<String, OrderField> getQueryOrderFieldMap() {
        return queryOrderFieldMap;
    }
}
