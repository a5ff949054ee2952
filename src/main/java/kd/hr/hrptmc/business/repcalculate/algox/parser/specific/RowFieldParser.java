package kd.hr.hrptmc.business.repcalculate.algox.parser.specific;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * Reads the ordering of the row fields: a field sorted "asc", "desc" or "custom" orders the rows
 * by its own value; a field sorted "field" orders them by the value of the field its sort info
 * names, which the query then carries as an ordering field.
 */
public class RowFieldParser {
    private final List<OrderField> rowOrderFieldList = new ArrayList<>();
    private final Map<String, OrderField> queryOrderFieldMap = new LinkedHashMap<>();

    public RowFieldParser(List<ReportField> rowFields) {
        if (rowFields == null) {
            return;
        }
        for (ReportField field : rowFields) {
            String sort = field.getSortord();
            String key = CalculateAlgoX.keyOf(field);
            if ("asc".equals(sort) || "desc".equals(sort)) {
                rowOrderFieldList.add(new OrderField(key, "desc".equals(sort), null));
            } else if ("custom".equals(sort) && field.getCustomSort() != null) {
                rowOrderFieldList.add(new OrderField(key, false, field.getCustomSort().getValue()));
            } else if ("field".equals(sort) && field.getFieldSort() != null
                    && HRStringUtils.isNotEmpty(field.getFieldSort().getNumber())) {
                queryOrderFieldMap.put(key, new OrderField(field.getFieldSort().getNumber(),
                        "desc".equals(field.getFieldSort().getSort()), null));
            }
        }
    }

    public List<OrderField> getRowOrderFieldList() {
        return rowOrderFieldList;
    }

    public Map<String, OrderField> getQueryOrderFieldMap() {
        return queryOrderFieldMap;
    }
}
