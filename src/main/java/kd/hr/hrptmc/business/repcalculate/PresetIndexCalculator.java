package kd.hr.hrptmc.business.repcalculate;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.utils.QFilterRebuildUtil;
import kd.hr.hrptmc.business.repdesign.field.BizServicePresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;

/**
 * Computes a preset index's value for a group of a report's rows: each parameter its dimension map
 * maps a report dimension to takes the values that dimension has in the group. An index of a
 * business service (get way "10") is asked of that service with these parameters; another sums its
 * target field over the rows of its own analysis object whose columns hold those values. The
 * preset-index filters narrow the rows in the index object's query: a condition on a mapped dimension
 * is one on its parameter's field; any other holds, as the group's rows were read with the same filters.
 */
public class PresetIndexCalculator {

    private final List<QFilter> presetIndexFilters;

    /**
     * Rows of an index's analysis object, keyed by object id plus its rebuilt filters. Groups of
     * one calculation that need the same query read it once, for as long as this calculator lives.
     */
    private final Map<String, List<Map<String, Object>>> anObjRows = new HashMap<>();

    public PresetIndexCalculator(List<QFilter> presetIndexFilters) {
        this.presetIndexFilters = presetIndexFilters;
    }

    /**
     * The index's value over the group's rows (keyed by field alias), null for no rows.
     */
    public Object value(PresetIndexField field, List<Map<String, Object>> members) {
        // An empty group gives null without querying anything.
        if (members.isEmpty()) {
            return null;
        }
        // The index definition is read by its number on every call.
        DynamicObject indexDy = new HRBaseServiceHelper("hrptmc_preindex").queryOne(null,
                new QFilter[]{new QFilter("number", "=", field.getPresetIndexInfo())});
        if (indexDy == null) {
            return null;
        }
        Map<String, Set<Object>> params = new LinkedHashMap<>();
        Map<String, String> paramOfDim = new HashMap<>();
        List<DimMapEntryBo> entries = field.getDimMap() == null ? List.of() : field.getDimMap().getDimMapEntryBos();
        for (DimMapEntryBo entry : entries) {
            // Entries missing a parameter or a dimension are skipped. A later entry for the same
            // parameter replaces its values, and a later one for the same dimension replaces its
            // parameter.
            if (entry.getPreIndexParam() != null && entry.getDimNumber() != null) {
                paramOfDim.put(entry.getDimNumber(), entry.getPreIndexParam());
                // The values are distinct and in first-seen order. They include null when a row
                // lacks the dimension.
                params.put(entry.getPreIndexParam(), members.stream().map(row -> row.get(entry.getDimNumber()))
                        .collect(Collectors.toCollection(LinkedHashSet::new)));
            }
        }
        // A business-service index is given only the index number and the parameter map; its
        // result is returned as it comes.
        if (field instanceof BizServicePresetIndexField) {
            DynamicObject serviceDy = indexDy.getDynamicObject("busiservice");
            return HRMServiceHelper.invokeHRMPService(serviceDy.getString("appid"), serviceDy.getString("servicename"),
                    serviceDy.getString("methodname"), new Object[]{indexDy.getString("number"), params});
        }
        long anObjId = indexDy.getLong("anobj.id");
        Map<String, String> aliasOfPath = new HashMap<>();
        for (DynamicObject fieldDy : new HRBaseServiceHelper("hrptmc_anobjqueryfield").query("fieldalias,fieldpath",
                new QFilter[]{new QFilter("anobj", "=", anObjId)})) {
            aliasOfPath.put(fieldDy.getString("fieldpath"), fieldDy.getString("fieldalias"));
        }
        // Null filters leave the object's query unfiltered. Each condition on a mapped dimension
        // is rewritten to the parameter's field, found by path through the object's query fields
        // or else taken as the parameter name itself. Every other condition becomes 1 = 1.
        List<QFilter> indexFilters = presetIndexFilters == null ? null : presetIndexFilters.stream().filter(Objects::nonNull)
                .map(filter -> QFilterRebuildUtil.rebuild(filter, condition -> {
                    String param = paramOfDim.get(condition.getProperty());
                    return param == null ? QFilter.of("1 = 1")
                            : new QFilter(aliasOfPath.getOrDefault(param, param), condition.getCP(), condition.getValue());
                })).collect(Collectors.toList());
        // Differently filtered queries of one object get different keys, so they never share rows:
        // object 42 with one filter keys as "42" followed by that filter's serialized text.
        String key = anObjId + (indexFilters == null ? "" : indexFilters.stream().map(QFilter::toSerializedString).collect(Collectors.joining()));
        List<Map<String, Object>> rows = anObjRows.computeIfAbsent(key, id -> HRComplexObjQueryService
                .queryRows(AnalyseObjectService.getInstance().getComplexObjContext(anObjId), indexFilters));
        BigDecimal sum = null;
        for (Map<String, Object> row : rows) {
            // A row matches when, for every parameter, its column value as text equals one of the
            // group's values. With no parameters, every row matches.
            boolean matched = params.entrySet().stream().allMatch(param -> param.getValue().stream().map(String::valueOf)
                    .anyMatch(value -> value.equals(String.valueOf(row.get(aliasOfPath.getOrDefault(param.getKey(), param.getKey()))))));
            Object target = row.get(indexDy.getString("target"));
            if (matched && target != null) {
                // The sum stays null when no matched row has a target value. Targets are parsed
                // through their text, so a non-numeric one throws NumberFormatException.
                sum = (sum == null ? BigDecimal.ZERO : sum).add(new BigDecimal(String.valueOf(target)));
            }
        }
        return sum;
    }
}
