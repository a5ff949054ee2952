package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * Reads the group fields of analysis objects.
 */
public class AnObjGroupFieldService {

    private static final String ENTITY_GROUP_FIELD = "hrptmc_anobjgroupfield";

    private static final AnObjGroupFieldService INSTANCE = new AnObjGroupFieldService();

    private AnObjGroupFieldService() {
    }

    public static AnObjGroupFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * The group fields of an analysis object, each joined to the field it is based on: a query
     * field (one of those given, else one the object has stored) or a calculated field the object
     * has stored; a group field whose field is not found is left out.
     */
    public List<AnObjGroupField> getGroupFields(Long anObjId, List<QueryFieldBo> queryFields) {
        DynamicObject[] groupDys = new HRBaseServiceHelper(ENTITY_GROUP_FIELD).query(
                "name,number,fieldalias,calfieldnumber,type,fieldtype,groupconfig", new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<AnObjGroupField> groupFields = new ArrayList<>(groupDys.length);
        // Without group fields, the method returns before the query and calculated fields are
        // loaded.
        if (groupDys.length == 0) {
            return groupFields;
        }
        // The given query fields come first, so the first-match lookup below prefers a given field
        // over a stored one with the same alias. queryFields must not be null.
        List<QueryFieldBo> fields = new ArrayList<>(queryFields);
        fields.addAll(AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId));
        List<CalculateFieldBo> calFields = CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(anObjId, true);
        for (DynamicObject groupDy : groupDys) {
            String fieldAlias = groupDy.getString("fieldalias");
            String calFieldNumber = groupDy.getString("calfieldnumber");
            AnObjGroupField groupField = new AnObjGroupField();
            // A calculated-field number takes precedence. When it is set, the alias is not
            // consulted, even if no calculated field of that number is found.
            if (HRStringUtils.isNotEmpty(calFieldNumber)) {
                calFields.stream().filter(field -> calFieldNumber.equals(field.getFieldNumber())).findFirst()
                        .ifPresent(groupField::setAnObjCalField);
            } else if (HRStringUtils.isNotEmpty(fieldAlias)) {
                fields.stream().filter(field -> fieldAlias.equals(field.getFieldAlias())).findFirst()
                        .ifPresent(groupField::setAnObjField);
            }
            // A group field whose base field is gone is dropped from the result.
            if (groupField.getAnObjField() == null && groupField.getAnObjCalField() == null) {
                continue;
            }
            // The name column is read as a map from locale to text.
            groupField.setName(LocaleString.fromMap((Map<String, ?>) groupDy.get("name")));
            groupField.setNumber(groupDy.getString("number"));
            groupField.setId(String.valueOf(groupDy.getPkValue()));
            groupField.setAnObjId(anObjId);
            // The index counts only the group fields kept, so it runs 0, 1, 2, ... without gaps
            // even when some are dropped.
            groupField.setIndex(groupFields.size());
            groupField.setType(groupDy.getString("type"));
            groupField.setFieldType(groupDy.getString("fieldtype"));
            String group = groupDy.getString("groupconfig");
            if (HRStringUtils.isNotEmpty(group)) {
                groupField.setGroup(JSON.parseArray(group, AnObjGroupField.GroupItem.class));
            }
            groupFields.add(groupField);
        }
        return groupFields;
    }

    /**
     * The calculated field a group field makes: named and numbered as the group field, of text
     * values, referring to the field it groups (computed after it) and computing its group's name.
     */
    public CalculateFieldBo transferGroupField(List<CalculateFieldBo> calculateFields, List<QueryFieldBo> queryFields,
            AnObjGroupField groupField) {
        CalculateFieldBo calculateField = new CalculateFieldBo(groupField.getName(), groupField.getNumber());
        calculateField.setGroupFieldId(groupField.getId());
        // A group field's value is always a group name or null, so its type is text.
        calculateField.setValueType("string");
        calculateField.setSelected(Boolean.TRUE);
        if (groupField.getAnObjField() != null) {
            // The base field is listed as a reference so that its $alias$ placeholder in the
            // expression can be resolved.
            calculateField.getRefEntityFields().add(groupField.getAnObjField().getFieldAlias());
            calculateField.setExpr(groupExpr(groupField, "$" + groupField.getAnObjField().getFieldAlias() + "$"));
        } else if (groupField.getAnObjCalField() != null) {
            String number = groupField.getAnObjCalField().getFieldNumber();
            calculateFields.stream().filter(field -> number.equals(field.getFieldNumber())).findFirst()
                    .ifPresent(field -> {
                        calculateField.getRefCalculateFields().add(field);
                        // The order is one past the referred calculated field's, so this field is
                        // computed after it. When that field is not in the list, no reference or
                        // order is set, but the expression still names it.
                        calculateField.setOrder(field.getOrder() + 1);
                    });
            calculateField.setExpr(groupExpr(groupField, "$" + number + "$"));
        }
        return calculateField;
    }

    /**
     * The expression of a group field's value: the name of the first group whose condition the
     * field's value meets, else that of the ungrouped item. A condition is a range, its ends
     * included (a date's as times), or a list of values, an enum's or base data's item meeting by
     * its id or name.
     */
    private static String groupExpr(AnObjGroupField groupField, String field) {
        List<AnObjGroupField.GroupItem> items = groupField.getGroup() == null ? new ArrayList<>() : groupField.getGroup();
        // The ungrouped item's name, or null when there is none, is the value when no condition is
        // met.
        String expr = items.stream().filter(item -> Boolean.TRUE.equals(item.getUnGroupItem())).findFirst()
                .map(item -> JSON.toJSONString(item.getItemName().getLocaleValue())).orElse("null");
        // The expression is built from the last item back to the first, each IF wrapping the rest,
        // so the first item is tested first. For example, items A with range 0 to 10 and B with
        // list x give IF($f$ >= "0" && $f$ <= "10", "A", IF($f$ == "x", "B", rest)).
        for (int i = items.size() - 1; i >= 0; i--) {
            AnObjGroupField.GroupItem item = items.get(i);
            // The ungrouped item and items with no condition get no test of their own.
            if (Boolean.TRUE.equals(item.getUnGroupItem()) || HRStringUtils.isEmpty(item.getItemCondition())) {
                continue;
            }
            Object condition = JSON.parse(item.getItemCondition());
            String test;
            // An object condition is a range under "value": entry 0 is the lower end and entry 1
            // the upper, both included.
            if (condition instanceof JSONObject) {
                boolean date = "datetime".equals(groupField.getType());
                List<String> ends = ((JSONObject) condition).getJSONArray("value").stream()
                        .map(end -> date ? String.valueOf(TypeUtils.castToDate(end).getTime()) : JSON.toJSONString(String.valueOf(end)))
                        .collect(Collectors.toList());
                String value = date ? field + ".time" : field;
                test = value + " >= " + ends.get(0) + " && " + value + " <= " + ends.get(1);
            } else {
                test = ((JSONArray) condition).stream()
                        .flatMap(value -> value instanceof Map
                                ? Stream.of(((Map<?, ?>) value).get("id"), ((Map<?, ?>) value).get("name")) : Stream.of(value))
                        .map(value -> field + " == " + JSON.toJSONString(String.valueOf(value))).collect(Collectors.joining(" || "));
            }
            // An empty list makes the test false, so that item is never chosen.
            expr = "IF(" + (test.isEmpty() ? "false" : test) + ", " + JSON.toJSONString(item.getItemName().getLocaleValue()) + ", " + expr + ")";
        }
        return expr;
    }

    /**
     * Saves the group fields of an analysis object that are based on a query field (by its alias)
     * or on a calculated field (by its number), in place of those saved before.
     */
    public void saveGroupFields(Long anObjId, List<AnObjGroupField> groupFields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_GROUP_FIELD);
        // All the object's group fields are deleted first, so any left out of the list are
        // removed.
        helper.deleteByFilter(new QFilter[]{new QFilter("anobj", "=", anObjId)});
        for (AnObjGroupField groupField : groupFields) {
            // Group fields without a base field are not saved, just as getGroupFields would drop
            // them.
            if (groupField.getAnObjField() == null && groupField.getAnObjCalField() == null) {
                continue;
            }
            DynamicObject groupDy = helper.generateEmptyDynamicObject();
            groupDy.set("anobj", anObjId);
            groupDy.set("number", groupField.getNumber());
            groupDy.set("name", groupField.getName());
            // Only one base column is saved: the alias when a query field is set, else the
            // calculated-field number.
            if (groupField.getAnObjField() != null) {
                groupDy.set("fieldalias", groupField.getAnObjField().getFieldAlias());
            } else {
                groupDy.set("calfieldnumber", groupField.getAnObjCalField().getFieldNumber());
            }
            groupDy.set("type", groupField.getType());
            groupDy.set("fieldtype", groupField.getFieldType());
            groupDy.set("groupconfig", JSON.toJSONString(groupField.getGroup()));
            helper.saveOne(groupDy);
        }
    }

    /**
     * The values each group field takes, by its number: the names of its groups.
     */
    public Map<String, List<ValueMapItem>> getGroupFieldEnumsForReport(List<Long> groupFieldIds, List<QueryFieldBo> queryFields) {
        Map<String, List<ValueMapItem>> enums = new HashMap<>();
        for (DynamicObject groupDy : new HRBaseServiceHelper(ENTITY_GROUP_FIELD).query("number,groupconfig",
                new QFilter[]{new QFilter("id", "in", groupFieldIds)})) {
            String group = groupDy.getString("groupconfig");
            List<ValueMapItem> items = new ArrayList<>();
            List<AnObjGroupField.GroupItem> groupItems = group == null ? null : JSON.parseArray(group, AnObjGroupField.GroupItem.class);
            if (groupItems != null) {
                groupItems.forEach(item ->
                        items.add(new ValueMapItem("", item.getItemName().getLocaleValue(), item.getItemName())));
            }
            // The map is keyed by number, so of two group fields with the same number only the
            // later one is kept.
            enums.put(groupDy.getString("number"), items);
        }
        return enums;
    }

    /**
     * The values of a group field: one per group item, its name as the value's number and name.
     */
    public List<Map<String, Object>> getGroupFieldEnums(long groupFieldId) {
        DynamicObject[] groupDys = new HRBaseServiceHelper(ENTITY_GROUP_FIELD).query("groupconfig",
                new QFilter[]{new QFilter("id", "=", groupFieldId)});
        List<Map<String, Object>> enums = new ArrayList<>(10);
        String group = groupDys.length == 0 ? null : groupDys[0].getString("groupconfig");
        List<AnObjGroupField.GroupItem> groupItems = group == null ? null : JSON.parseArray(group, AnObjGroupField.GroupItem.class);
        if (groupItems != null) {
            for (AnObjGroupField.GroupItem item : groupItems) {
                Map<String, Object> value = new HashMap<>(4);
                // The group's name text is the value's number, so filters match group names rather
                // than ids.
                value.put("number", item.getItemName() == null ? null : item.getItemName().getLocaleValue());
                value.put("name", item.getItemName());
                enums.add(value);
            }
        }
        return enums;
    }

    /**
     * The values of the group field of that number on a report's analysis object.
     */
    public List<Map<String, Object>> getGroupFieldEnums(AnObjDetailInfo anObj, String number) {
        DynamicObject[] groupDys = new HRBaseServiceHelper(ENTITY_GROUP_FIELD).query("number",
                new QFilter[]{new QFilter("anobj", "=", Long.parseLong(anObj.getAnObj().getId())), new QFilter("number", "=", number)});
        // When the object has no group field of that number, the result is an empty list.
        return groupDys.length == 0 ? new ArrayList<>(0) : getGroupFieldEnums(groupDys[0].getLong("id"));
    }

    /**
     * Adds the group field's values a filter offers to the items: the field's group names, only
     * those the filter's range lists (comma-separated) when it lists any.
     */
    public void addGroupFieldEnumsToFilterBo(AnObjDetailInfo anObj, FilterBo filterBo, String textFilterRange,
            Map<String, Object> customParams, List<ComboItem> items) {
        // The range is split on commas without trimming, so a group name must match its entry
        // exactly.
        List<String> range = textFilterRange == null || textFilterRange.isEmpty() ? null
                : java.util.Arrays.asList(textFilterRange.split(","));
        // A group field id on the filter takes precedence. Otherwise the group field is found by
        // the filter's field number on the report's object.
        List<Map<String, Object>> enums = filterBo.getGroupFieldId() != null
                ? getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId())) : getGroupFieldEnums(anObj, filterBo.getFieldNumber());
        for (Map<String, Object> value : enums) {
            String number = (String) value.get("number");
            // Values with no name are skipped.
            if (number != null && (range == null || range.contains(number))) {
                items.add(new ComboItem((LocaleString) value.get("name"), number));
            }
        }
    }

    /**
     * The conditions of chosen group-field values: each group field (by id) on its number takes
     * one of the chosen group names; with multiValue the chosen value lists several, comma-separated.
     */
    public List<QFilter> getGroupFieldQFilter(List<Map<Long, String>> groupFieldInfo, List<AnObjGroupField> groupFields,
            Boolean multiValue) {
        List<QFilter> filters = new ArrayList<>(groupFieldInfo.size());
        for (Map<Long, String> chosen : groupFieldInfo) {
            // A chosen id that is not among groupFields adds no condition.
            chosen.forEach((groupFieldId, value) -> groupFields.stream()
                    .filter(groupField -> String.valueOf(groupFieldId).equals(groupField.getId())).findFirst()
                    .ifPresent(groupField -> filters.add(Boolean.TRUE.equals(multiValue)
                            ? new QFilter(groupField.getNumber(), "in", java.util.Arrays.asList(value.split(",")))
                            : new QFilter(groupField.getNumber(), "=", value))));
        }
        return filters;
    }
}
