package kd.hr.hrptmc.business.publish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * The controls and values of a published report's filters.
 */
public class ReportCenterPublishService {

    /**
     * The control of a base-data filter whose values an administrator listed: a multi-choice
     * lookup of the filter's base data, keyed by the filter's alias.
     */
    public static FieldAp getFieldApBySelectF7Ap(FilterBo filterBo) {
        // The field and its control both take the filter's field alias as id and key, which is the
        // key the page's base-data choice lists use.
        MulBasedataField field = new MulBasedataField();
        field.setBaseEntityId(filterBo.getBaseDataNum());
        field.setId(filterBo.getFieldAlias());
        field.setKey(filterBo.getFieldAlias());
        field.setName(filterBo.getFilterAlias());
        // Only an explicit TRUE makes the filter mandatory; a null setting counts as optional.
        field.setMustInput(Boolean.TRUE.equals(filterBo.getMustInput()));
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(filterBo.getFieldAlias());
        fieldAp.setKey(filterBo.getFieldAlias());
        // The control's name is an empty text when the filter has no alias.
        fieldAp.setName(filterBo.getFilterAlias() == null ? new LocaleString("") : filterBo.getFilterAlias());
        fieldAp.setField(field);
        return fieldAp;
    }

    /**
     * The ids of chosen values, as numbers where they are numbers.
     */
    public static List<Object> getIds(List<String> ids) {
        // The ids are joined and split again, so an element that holds several comma-separated ids
        // counts as several: ["1", " 2,x"] gives [1L, 2L, "x"].
        return toIds(String.join(",", ids));
    }

    /**
     * Gives the page each base-data filter's listed values (its range, else all its base data) as
     * a choice list: filter alias to the values' ids, numbers and names.
     */
    public static void setBaseDataEnum(FormShowParameter formShowParameter, List<FilterBo> filterBoList) {
        Map<String, List<Map<String, Object>>> enums = new HashMap<>(16);
        for (FilterBo filterBo : filterBoList) {
            // A filter without base data gets no entry in the choice lists.
            if (HRStringUtils.isEmpty(filterBo.getBaseDataNum())) {
                continue;
            }
            List<QFilter> filters = new ArrayList<>(1);
            // An empty range adds no id filter, so every value of the base data is listed.
            if (HRStringUtils.isNotEmpty(filterBo.getBdFilterRange())) {
                filters.add(new QFilter("id", "in", toIds(filterBo.getBdFilterRange())));
            }
            // A later filter with the same field alias replaces the earlier one's list.
            enums.put(filterBo.getFieldAlias(), queryBaseData(filterBo.getBaseDataNum(), filters));
        }
        formShowParameter.setCustomParam("baseDataEnum", enums);
    }

    /**
     * The base data a lookup's search text finds: those of the base data ("baseDataNum") whose
     * number or name holds the text ("searchValue"), within the ids listed ("bdFilterRange").
     */
    public static List<Map<String, Object>> getEsF7QueryResult(Map<String, Object> dataMap) {
        List<QFilter> filters = new ArrayList<>(2);
        String searchValue = (String) dataMap.get("searchValue");
        if (HRStringUtils.isNotEmpty(searchValue)) {
            // The text may stand anywhere in the number or the name; the id range, when given, is
            // a second filter beside this one.
            filters.add(new QFilter("number", "like", "%" + searchValue + "%").or(new QFilter("name", "like", "%" + searchValue + "%")));
        }
        String range = (String) dataMap.get("bdFilterRange");
        if (HRStringUtils.isNotEmpty(range)) {
            filters.add(new QFilter("id", "in", toIds(range)));
        }
        return queryBaseData((String) dataMap.get("baseDataNum"), filters);
    }

    /**
     * Splits on commas and drops empty pieces. Whole integers, with an optional minus, become
     * Long; anything else stays text: "12, -3,,a1" gives [12L, -3L, "a1"]. A digit string beyond
     * the long range throws NumberFormatException.
     */
    private static List<Object> toIds(String ids) {
        List<Object> result = new ArrayList<>(10);
        for (String id : ids.split(",")) {
            String trimmed = id.trim();
            if (!trimmed.isEmpty()) {
                result.add(trimmed.matches("-?\\d+") ? (Object) Long.parseLong(trimmed) : trimmed);
            }
        }
        return result;
    }

    /**
     * Each value holds the row's primary key as "id", plus its number and name, in the order the
     * query returns them.
     */
    private static List<Map<String, Object>> queryBaseData(String baseDataNum, List<QFilter> filters) {
        List<Map<String, Object>> values = new ArrayList<>(16);
        for (DynamicObject dy : new HRBaseServiceHelper(baseDataNum).query("id,number,name", filters.toArray(new QFilter[0]))) {
            Map<String, Object> value = new HashMap<>(4);
            value.put("id", dy.getPkValue());
            value.put("number", dy.getString("number"));
            value.put("name", dy.getString("name"));
            values.add(value);
        }
        return values;
    }
}
