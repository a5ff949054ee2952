// Stand-in for the HR base layer's kd.hr.hbp.business.service.complexobj.complex-object query: evaluates a complex object over the in-memory store.
package kd.hr.hbp.business.service.complexobj;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import standin.Store;

/**
 * Reads a complex object's rows: the main entity's records joined to the other entities on their
 * relations' conditions (left field equals right field; a left join keeps unmatched rows, an
 * inner join drops them, "none" joins nothing), each row keyed by field alias; a field path starts
 * with its entity's alias and goes on through base data, a multi-language value read as text;
 * the context's and the given filters see the stored values, the rows then show a combo's caption;
 * a calculated field's expression is evaluated over the row's other fields (and the calculated
 * fields before it) with the report functions a calculated field may call. The rows come in the
 * order of its row sort settings.
 */
public class HRComplexObjQueryService {
    private static final JexlEngine JEXL = engine();

    private static JexlEngine engine() {
        Map<String, Object> namespaces = new HashMap<>();
        namespaces.put(null, new ReportFunctionExecuteService());
        return new JexlBuilder().namespaces(namespaces).strict(false).silent(false)
                .permissions(JexlPermissions.RESTRICTED.compose(ReportFunctionExecuteService.class.getPackage().getName() + ".*"))
                .create();
    }

    public static List<Map<String, Object>> queryRows(HRComplexObjContext context, List<QFilter> filters) {
        return queryRows(context, filters, null);
    }

    /**
     * The rows, with join (ON) filters besides: a join filter on a joined entity's field (named by
     * the entity's alias or number) is part of that entity's join condition, so a left join keeps
     * the rows it matches no record for; one on the main entity's field keeps only its records
     * that meet it.
     */
    public static List<Map<String, Object>> queryRows(HRComplexObjContext context, List<QFilter> filters,
            List<QFilter> joinFilters) {
        List<JoinEntityCommonBo> entities = context.getJoinEntityList();
        if (entities == null || entities.isEmpty()) {
            return new ArrayList<>();
        }
        JoinEntityCommonBo main = entities.stream().filter(entity -> "main".equals(entity.getType())).findFirst()
                .orElse(entities.get(0));
        List<Map<String, DynamicObject>> joined = new ArrayList<>();
        for (DynamicObject record : records(main.getEntityNumber())) {
            Map<String, DynamicObject> row = new HashMap<>();
            row.put(main.getEntityAlias(), record);
            if (matchesJoin(joinFilters, main, row)) {
                joined.add(row);
            }
        }
        for (JoinEntityCommonBo entity : entities) {
            if (entity != main) {
                joined = join(joined, entity, joinFilters);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>(joined.size());
        for (Map<String, DynamicObject> records : joined) {
            Map<String, Object> row = new LinkedHashMap<>();
            Map<String, Object> captions = new HashMap<>();
            for (HRComplexObjFieldInfo field : context.getComplexObjFieldInfoList()) {
                if (field.getCalculateExpr() == null) {
                    Object value = valueAt(records, field.getFieldPath(), main.getEntityAlias());
                    row.put(field.getAlias(), value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value);
                    String caption = comboCaption(records, field.getFieldPath(), value);
                    if (caption != null) {
                        captions.put(field.getAlias(), caption);
                    }
                }
            }
            for (HRComplexObjFieldInfo field : context.getComplexObjFieldInfoList()) {
                if (field.getCalculateExpr() != null) {
                    row.put(field.getAlias(), JEXL.createExpression(field.getCalculateExpr()).evaluate(new MapContext(new HashMap<>(row))));
                }
            }
            if (matches(context.getQFilters(), row) && matches(filters, row, records, main.getEntityAlias())) {
                row.putAll(captions);
                rows.add(row);
            }
        }
        rows.sort(order(context.getRowSortFieldInfoList()));
        return rows;
    }

    /**
     * The order the sort settings give rows keyed by alias: by each setting's listed values when
     * it has them, else by value, descending where it says so.
     */
    public static Comparator<Map<String, Object>> order(List<SortFieldInfo> sortFieldInfos) {
        Comparator<Map<String, Object>> comparator = (left, right) -> 0;
        for (SortFieldInfo sortFieldInfo : sortFieldInfos == null ? new ArrayList<SortFieldInfo>() : sortFieldInfos) {
            Comparator<Map<String, Object>> next;
            if (sortFieldInfo.getSortValues() != null) {
                List<String> values = sortFieldInfo.getSortValues().stream().map(String::valueOf).collect(Collectors.toList());
                next = Comparator.comparingInt(row -> {
                    int index = values.indexOf(String.valueOf(row.get(sortFieldInfo.getAlias())));
                    return index < 0 ? Integer.MAX_VALUE : index;
                });
            } else {
                next = Comparator.comparing(row -> (Comparable) row.get(sortFieldInfo.getAlias()),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
            }
            comparator = comparator.thenComparing(sortFieldInfo.getDesc() ? next.reversed() : next);
        }
        return comparator;
    }

    private static boolean matches(List<QFilter> filters, Map<String, Object> row) {
        return filters == null || filters.stream().allMatch(filter -> filter == null || filter.test(row));
    }

    /**
     * Whether the row meets the filters; a name that is no field's alias is a path through the
     * row's records (a base-data field's "e1.adminorg.id", say).
     */
    private static boolean matches(List<QFilter> filters, Map<String, Object> row, Map<String, DynamicObject> records,
            String mainAlias) {
        return filters == null || filters.stream().allMatch(filter -> filter == null || filter.test(name ->
                row.containsKey(name) ? row.get(name) : valueAt(records, name, mainAlias)));
    }

    /**
     * The records of an entity; for a virtual entity a file-source import made, the rows of the
     * table it imported into.
     */
    private static List<DynamicObject> records(String entityNumber) {
        List<DynamicObject> virtualEntities = Store.get().query("hrptmc_virtualentity",
                new QFilter[]{new QFilter("number", "=", entityNumber)});
        String table = virtualEntities.isEmpty() ? null : virtualEntities.get(0).getString("tablename");
        return Store.get().query(table == null || table.isEmpty() ? entityNumber : table, null);
    }

    /**
     * Whether the row's record of the entity meets the join filters on that entity's fields.
     */
    private static boolean matchesJoin(List<QFilter> joinFilters, JoinEntityCommonBo entity, Map<String, DynamicObject> row) {
        if (joinFilters == null) {
            return true;
        }
        for (QFilter filter : joinFilters) {
            String property = filter == null ? null : filter.getProperty();
            int dot = property == null ? -1 : property.indexOf('.');
            String first = dot < 0 ? null : property.substring(0, dot);
            if (first != null && (first.equals(entity.getEntityAlias()) || first.equals(entity.getEntityNumber()))
                    && !filter.test(name -> valueAt(row, name.startsWith(entity.getEntityNumber() + ".")
                    ? entity.getEntityAlias() + name.substring(entity.getEntityNumber().length()) : name, null))) {
                return false;
            }
        }
        return true;
    }

    private static List<Map<String, DynamicObject>> join(List<Map<String, DynamicObject>> rows, JoinEntityCommonBo entity,
            List<QFilter> joinFilters) {
        List<DynamicObject> records = records(entity.getEntityNumber());
        List<JoinConditionBo> conditions = entity.getEntityRelation() == null ? new ArrayList<>()
                : entity.getEntityRelation().getConditions();
        boolean inner = entity.getEntityRelation() != null && "inner".equals(entity.getEntityRelation().getJoinType());
        if (entity.getEntityRelation() != null && "none".equals(entity.getEntityRelation().getJoinType())) {
            return rows;
        }
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        for (Map<String, DynamicObject> row : rows) {
            boolean matched = false;
            for (DynamicObject record : records) {
                Map<String, DynamicObject> candidate = new HashMap<>(row);
                candidate.put(entity.getEntityAlias(), record);
                if (conditions.stream().allMatch(condition -> Objects.equals(
                        text(valueAt(candidate, condition.getLeftField(), null)),
                        text(valueAt(candidate, condition.getRightField(), null))))
                        && matchesJoin(joinFilters, entity, candidate)) {
                    result.add(candidate);
                    matched = true;
                }
            }
            if (!matched && !inner) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * The caption of a combo field's value, or null for another field.
     */
    private static String comboCaption(Map<String, DynamicObject> records, String path, Object value) {
        String[] names = path.split("\\.");
        Object current = records.containsKey(names[0]) ? records.get(names[0]) : null;
        for (int i = 1; i < names.length - 1 && current instanceof DynamicObject; i++) {
            current = ((DynamicObject) current).get(names[i]);
        }
        if (!(current instanceof DynamicObject) || names.length < 2 || value == null) {
            return null;
        }
        Object property = ((DynamicObject) current).getDataEntityType().getProperty(names[names.length - 1]);
        return property instanceof ComboProp ? ((ComboProp) property).getItemByName(String.valueOf(value)) : null;
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static Object valueAt(Map<String, DynamicObject> records, String path, String defaultAlias) {
        int dot = path.indexOf('.');
        String alias = dot < 0 ? null : path.substring(0, dot);
        if (alias != null && records.containsKey(alias)) {
            return QFilter.valueAt(records.get(alias), path.substring(dot + 1));
        }
        DynamicObject record = records.get(defaultAlias);
        String first = dot < 0 ? path : alias;
        return record == null || !record.containsProperty(first) ? null : QFilter.valueAt(record, path);
    }
}
