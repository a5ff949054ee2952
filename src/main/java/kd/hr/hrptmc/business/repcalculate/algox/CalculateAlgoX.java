package kd.hr.hrptmc.business.repcalculate.algox;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.PresetIndexCalculator;
import kd.hr.hrptmc.business.repcalculate.algox.parser.CalculateAlgoxParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.OrderField;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repcalculate.model.ColumnSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import kd.hr.hrptmc.common.util.ReportComplexObjTransferUtil;

/**
 * Computes a report table from an analysis object's rows (each keyed by field alias).
 * <p>
 * A detail report ("1") gives one output row per source row. A summary report groups the rows by
 * its row dimension fields and aggregates each index by its function: sum (the default, and what
 * "auto" means), count, countdistinct, avg, max, min. Column dimension fields split every index
 * into one column per value combination, named {@code v1εv2βindex}; a transposed row field does the
 * same for a detail report, named {@code fieldγvalueβindex}. The total-column dialog adds a total
 * column ({@code θnameβindex}) and a subtotal column per value of its subtotal dimensions
 * ({@code v1ηnameβindex}), aggregated by the dialog's functions, on the right or on the left. A
 * calculated index is evaluated per source row and then aggregated; a non-aggregated one is
 * evaluated over the aggregated row. A preset index takes, per group, the value its source gives
 * for the group's mapped dimension values. Output columns are named by each field's unique key.
 */
public class CalculateAlgoX {
    /** The column of the total row that holds how many rows the report has. */
    public static final String COUNT_FIELD = "REPORT_COUNT_FIELD";

    /** Evaluates a calculated field's expression with the report functions the calculated field page offers. */
    private static final JexlEngine JEXL = new JexlBuilder().namespaces(Collections.singletonMap(null, new ReportFunctionExecuteService()))
            .permissions(JexlPermissions.RESTRICTED.compose(ReportFunctionExecuteService.class.getPackage().getName() + ".*"))
            .strict(false).silent(false).create();

    protected final ReportCalculateInfo calculateInfo;

    private final CalculateAlgoxParser calculateAlgoxParser;

    private List<SortFieldInfo> columnSortFieldInfoList;

    /**
     * Made on first use by a preset index, so reports without one never create it.
     */
    private PresetIndexCalculator presetIndexCalculator;

    public CalculateAlgoX(ReportCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
        this.calculateAlgoxParser = new CalculateAlgoxParser(calculateInfo);
    }

    public CalculateAlgoxParser getCalculateAlgoxParser() {
        return calculateAlgoxParser;
    }

    /**
     * The output name of a field: its unique key, or its alias when it has none.
     */
    public static String keyOf(ReportField field) {
        return HRStringUtils.isNotEmpty(field.getUniqueKey()) ? field.getUniqueKey() : field.getFieldAlias();
    }

    /**
     * The whole table, sorted, before paging.
     */
    public Table calculate(List<Map<String, Object>> sourceRows) {
        // A normal table: grouped by its dimensions, with no function overrides.
        return calculate(sourceRows, false, Collections.emptyMap());
    }

    /**
     * Orders the column value combinations by the complex object's column sort settings.
     */
    public void setColumnSortFieldInfoList(List<SortFieldInfo> columnSortFieldInfoList) {
        this.columnSortFieldInfoList = columnSortFieldInfoList;
    }

    /**
     * The total row: every index aggregated over all rows (by the function given for its key, else
     * its own), with no dimension values.
     */
    public Table calculateTotal(List<Map<String, Object>> sourceRows, Map<String, String> functionMap) {
        // A null function map means every index keeps its own function.
        return calculate(sourceRows, true, functionMap == null ? Collections.emptyMap() : functionMap);
    }

    private Table calculate(List<Map<String, Object>> sourceRows, boolean total, Map<String, String> functionMap) {
        List<ReportField> rowFields = nonNull(calculateInfo.getRowFieldList());
        List<TransposeConfigInfo> transposes = nonNull(calculateInfo.getTransposeConfigInfoList());
        // Fields used by a transposition are left out of the shown row fields; they appear only
        // through the transposed columns.
        Set<String> transposedKeys = new HashSet<>();
        for (TransposeConfigInfo transpose : transposes) {
            nonNull(transpose.getTransposeFieldList()).forEach(field -> transposedKeys.add(keyOf(field)));
            nonNull(transpose.getTransposeValueFieldList()).forEach(field -> transposedKeys.add(keyOf(field)));
        }
        // A depend field, one that only serves a sort, is shown only when an order on it is kept
        // in the output.
        List<ReportField> shown = rowFields.stream().filter(field -> !transposedKeys.contains(keyOf(field))
                && (!field.isDependField() || keptOrderField(field))).collect(Collectors.toList());
        // The total row has no dimensions, so all rows fall into one group.
        List<ReportField> dims = total ? new ArrayList<>() : shown.stream()
                .filter(CalculateAlgoX::isDimension).flatMap(CalculateAlgoX::withBaseDataId).collect(Collectors.toList());
        // the head counts an id column after each field of a base data: a second one of the same
        // base data takes its own column, named after that field
        Set<String> dimKeys = new HashSet<>();
        // withBaseDataId puts each id field right after its field, so i - 1 is the field it
        // belongs to, and a shown field is never renamed. For example, dept.name and dept.number
        // both add dept.id; the second takes the key of dept.number plus ".id" but still reads the
        // dept.id value.
        for (int i = 0; i < dims.size(); i++) {
            if (!dimKeys.add(keyOf(dims.get(i))) && !shown.contains(dims.get(i))) {
                dims.get(i).setUniqueKey(keyOf(dims.get(i - 1)) + ".id");
            }
        }
        List<ReportField> indexes = shown.stream().filter(field -> !isDimension(field))
                .collect(Collectors.toList());
        List<ReportField> colDims = nonNull(calculateInfo.getColumnFieldList()).stream()
                .filter(field -> isDimension(field) && !field.isDependField()).collect(Collectors.toList());
        // A detail report with a transposition is grouped like a summary report, as is the total
        // row.
        boolean detail = "1".equals(calculateInfo.getReportType()) && transposes.isEmpty() && !total;

        List<Map<String, Object>> rows = new ArrayList<>(sourceRows.size());
        for (Map<String, Object> sourceRow : sourceRows) {
            // Rows are copied so calculated values never go into the source rows.
            Map<String, Object> row = new HashMap<>(sourceRow);
            // a calculated field the object's query computed keeps the query's value
            Stream.concat(rowFields.stream(), colDims.stream()).filter(field -> field instanceof AggregateIndexField && !sourceRow.containsKey(field.getFieldAlias()))
                    .forEach(field -> row.put(field.getFieldAlias(), evaluate(((AggregateIndexField) field).getCalcFormulaInfo(), row, field)));
            rows.add(row);
        }
        // a row field sorted by another field takes the order of the rows sorted by that field
        sortByQueryOrders(rows, calculateAlgoxParser.getRowFieldParser());

        Table table = new Table();
        // Dimension columns come first, in field order.
        dims.forEach(field -> table.addColumn(keyOf(field), typeOf(field.getFieldType())));
        List<Map<String, Object>> result = new ArrayList<>();
        if (detail) {
            indexes.forEach(field -> table.addColumn(keyOf(field), typeOf(field.getFieldType())));
            for (Map<String, Object> row : rows) {
                Map<String, Object> out = new HashMap<>();
                dims.forEach(field -> out.put(keyOf(field), row.get(field.getFieldAlias())));
                for (ReportField field : indexes) {
                    // In a detail report, a non-aggregated index is evaluated over the single
                    // source row.
                    out.put(keyOf(field), field instanceof NonAggregateIndexField
                            ? evaluate(((NonAggregateIndexField) field).getCalcFormulaInfo(), row, field) : row.get(field.getFieldAlias()));
                }
                result.add(out);
            }
        } else {
            // Groups keep the order in which their keys first appear after the query-order sort;
            // the final sort comes later. Keys compare as lists, so null dimension values group
            // together.
            Map<List<Object>, List<Map<String, Object>>> groups = new LinkedHashMap<>();
            for (Map<String, Object> row : rows) {
                List<Object> groupKey = dims.stream().map(field -> row.get(field.getFieldAlias())).collect(Collectors.toList());
                groups.computeIfAbsent(groupKey, key -> new ArrayList<>()).add(row);
            }
            // With no rows, the total row is still produced: sums, averages, max and min are null
            // and counts are 0.
            if (total && groups.isEmpty()) {
                groups.put(Collections.emptyList(), Collections.emptyList());
            }
            // The combinations come from all rows, so every group gets the same columns. A cell
            // without rows aggregates to null, or 0 for a count.
            List<List<Object>> colCombos = crossed(rows, colDims);
            for (Map.Entry<List<Object>, List<Map<String, Object>>> group : groups.entrySet()) {
                Map<String, Object> out = new HashMap<>();
                for (int i = 0; i < dims.size(); i++) {
                    out.put(keyOf(dims.get(i)), group.getKey().get(i));
                }
                List<Map<String, Object>> members = group.getValue();
                if (!colDims.isEmpty()) {
                    ColumnSummaryInfo columnSummary = calculateInfo.getColumnSummaryInfo();
                    // On the left, the total comes before all combinations, and each subtotal
                    // comes before the first combination it covers.
                    boolean left = columnSummary != null && "left".equals(columnSummary.getShowLocation());
                    Map<String, String> summaryFunctions = summaryFunctions(columnSummary, functionMap);
                    List<Integer> subTotalLevels = subTotalLevels(columnSummary, colDims);
                    if (left) {
                        totalColumnInto(out, table, columnSummary, members, indexes, summaryFunctions);
                    }
                    for (int c = 0; c < colCombos.size(); c++) {
                        List<Object> combo = colCombos.get(c);
                        if (left) {
                            subTotalColumnsInto(out, table, c, colCombos, subTotalLevels, colDims, members, indexes, summaryFunctions);
                        }
                        // For example, the combination [2023, "A"] gives the prefix "2023εAβ"; a
                        // null value shows as "null".
                        String prefix = combo.stream().map(String::valueOf).collect(Collectors.joining("ε")) + "β";
                        List<Map<String, Object>> cell = members.stream().filter(row -> combo.equals(
                                colDims.stream().map(field -> row.get(field.getFieldAlias())).collect(Collectors.toList())))
                                .collect(Collectors.toList());
                        // Cells use the row functions, not the dialog's; only totals and subtotals
                        // take the dialog's.
                        aggregateInto(out, table, prefix, cell, indexes, functionMap);
                        if (!left) {
                            subTotalColumnsInto(out, table, c, colCombos, subTotalLevels, colDims, members, indexes, summaryFunctions);
                        }
                    }
                    if (!left) {
                        totalColumnInto(out, table, columnSummary, members, indexes, summaryFunctions);
                    }
                } else {
                    aggregateInto(out, table, "", members, indexes, functionMap);
                }
                // Transposed columns come after all column-dimension columns.
                for (TransposeConfigInfo transpose : transposes) {
                    transposeInto(out, table, transpose, members, functionMap);
                }
                result.add(out);
            }
        }
        // The total row keeps no dimension order to sort by.
        if (!total) {
            sort(result);
        }
        table.rows = result;
        return table;
    }

    /**
     * The functions of the total and subtotal columns: the total-column dialog's, by unique key; in
     * the total row, the row total's functions where it names one.
     */
    private static Map<String, String> summaryFunctions(ColumnSummaryInfo columnSummary, Map<String, String> functionMap) {
        Map<String, String> functions = new HashMap<>();
        // The dialog's functions come first; a non-empty row-total function for the same key
        // replaces them.
        if (columnSummary != null && columnSummary.getSubTotalIndexCalcFunctionMap() != null) {
            functions.putAll(columnSummary.getSubTotalIndexCalcFunctionMap());
        }
        functionMap.forEach((key, function) -> {
            if (HRStringUtils.isNotEmpty(function)) {
                functions.put(key, function);
            }
        });
        return functions;
    }

    /**
     * The positions of the column dimensions that get a subtotal column per value: those the
     * dialog names, when it shows subtotals, but never the last one.
     */
    private static List<Integer> subTotalLevels(ColumnSummaryInfo columnSummary, List<ReportField> colDims) {
        List<Integer> levels = new ArrayList<>();
        if (columnSummary == null || !Boolean.TRUE.equals(columnSummary.getShowSubTotalCol())
                || columnSummary.getSubTotalLatitudes() == null) {
            return levels;
        }
        // The last dimension never gets a subtotal, since its values are each one combination
        // whose cell already shows it.
        for (int i = 0; i < colDims.size() - 1; i++) {
            if (columnSummary.getSubTotalLatitudes().contains(keyOf(colDims.get(i)))) {
                levels.add(i);
            }
        }
        return levels;
    }

    private void totalColumnInto(Map<String, Object> out, Table table, ColumnSummaryInfo columnSummary,
                                 List<Map<String, Object>> members, List<ReportField> indexes, Map<String, String> functions) {
        if (columnSummary != null && Boolean.TRUE.equals(columnSummary.getShowTotalCol())) {
            // The default name is used when the dialog gives none, or an empty one.
            aggregateInto(out, table, "θ" + nameOf(columnSummary.getTotalColName(), "总计") + "β", members, indexes, functions);
        }
    }

    /**
     * The subtotal columns that come next to the column value combination at the given position: on
     * the right, of each subtotal level whose values end there (inner level first); on the left, of
     * each level whose values begin there (outer level first). A subtotal column is named
     * {@code v1ε...εvkηnameβindex} and aggregates the cells whose first k column values are those.
     */
    private void subTotalColumnsInto(Map<String, Object> out, Table table, int position, List<List<Object>> colCombos,
                                     List<Integer> levels, List<ReportField> colDims, List<Map<String, Object>> members,
                                     List<ReportField> indexes, Map<String, String> functions) {
        if (levels.isEmpty()) {
            return;
        }
        ColumnSummaryInfo columnSummary = calculateInfo.getColumnSummaryInfo();
        // Reached only with subtotal levels, which require a summary info, so it is not null here.
        boolean left = "left".equals(columnSummary.getShowLocation());
        String name = nameOf(columnSummary.getSubTotalColName(), "小计");
        List<Integer> ordered = new ArrayList<>(levels);
        // On the right, the inner level closes first, so levels go in reverse.
        if (!left) {
            Collections.reverse(ordered);
        }
        for (int level : ordered) {
            List<Object> values = colCombos.get(position).subList(0, level + 1);
            int neighbour = left ? position - 1 : position + 1;
            // Only the combination at the end of a run of equal leading values gets the subtotal
            // (the start of the run, on the left). For combos [A,x], [A,y], [B,x] at level 0 on
            // the right, subtotals follow [A,y] and [B,x].
            if (neighbour >= 0 && neighbour < colCombos.size() && values.equals(colCombos.get(neighbour).subList(0, level + 1))) {
                continue;
            }
            List<Map<String, Object>> cell = members.stream().filter(row -> values.equals(colDims.subList(0, level + 1).stream()
                    .map(field -> row.get(field.getFieldAlias())).collect(Collectors.toList()))).collect(Collectors.toList());
            String prefix = values.stream().map(String::valueOf).collect(Collectors.joining("ε")) + "η" + name + "β";
            aggregateInto(out, table, prefix, cell, indexes, functions);
        }
    }

    private static String nameOf(LocaleString name, String defaultName) {
        return name == null || HRStringUtils.isEmpty(name.getLocaleValue()) ? defaultName : name.getLocaleValue();
    }

    private boolean keptOrderField(ReportField field) {
        return calculateAlgoxParser.getRowFieldParser().getRowOrderFieldList().stream()
                .anyMatch(order -> !order.isOutputRemove() && order.getFieldKey().equals(keyOf(field)));
    }

    private void transposeInto(Map<String, Object> out, Table table, TransposeConfigInfo transpose,
                               List<Map<String, Object>> members, Map<String, String> functionMap) {
        ReportField dim = nonNull(transpose.getTransposeFieldList()).stream()
                .filter(field -> field instanceof LatitudeField).findFirst().orElse(null);
        if (dim == null) {
            return;
        }
        // Without set names, the names are the group's own values, so groups can add different
        // columns. A row lacking a column reads as null.
        List<Object> names = ((LatitudeField) dim).getTransPositionNames();
        if (names == null) {
            names = distinct(members, Collections.singletonList(dim)).stream().map(combo -> combo.get(0))
                    .collect(Collectors.toList());
        }
        for (Object name : names) {
            // Values and names are compared as text, so names given as text match numeric values.
            List<Map<String, Object>> cell = members.stream()
                    .filter(row -> Objects.equals(String.valueOf(row.get(dim.getFieldAlias())), String.valueOf(name)))
                    .collect(Collectors.toList());
            aggregateInto(out, table, keyOf(dim) + "γ" + name + "β", cell, nonNull(transpose.getTransposeValueFieldList()), functionMap);
        }
    }

    private void aggregateInto(Map<String, Object> out, Table table, String prefix, List<Map<String, Object>> rows,
                               List<ReportField> indexes, Map<String, String> functionMap) {
        Map<String, Object> aggregated = new HashMap<>();
        for (ReportField field : indexes) {
            // First pass: aggregated indexes. Non-aggregated ones are evaluated afterwards over
            // these aggregates, keyed by field alias.
            if (field instanceof NonAggregateIndexField) {
                continue;
            }
            String function = functionMap.get(keyOf(field));
            // An empty or "auto" function falls back to the field's own, which defaults to sum.
            if (HRStringUtils.isEmpty(function) || "auto".equals(function)) {
                function = functionOf(field);
            }
            // A preset index ignores the function and takes its value from its own source for the
            // cell's rows.
            Object value = field instanceof PresetIndexField ? presetIndexCalculator().value((PresetIndexField) field, rows)
                    : aggregate(function, rows.stream().map(row -> row.get(field.getFieldAlias())).collect(Collectors.toList()));
            aggregated.put(field.getFieldAlias(), value);
            // Count columns are long whatever the field's type; a column keeps the type it was
            // first added with.
            table.addColumn(prefix + keyOf(field), function.startsWith("count") ? DataType.LongType : typeOf(field.getFieldType()));
            out.put(prefix + keyOf(field), value);
        }
        for (ReportField field : indexes) {
            if (field instanceof NonAggregateIndexField) {
                table.addColumn(prefix + keyOf(field), typeOf(field.getFieldType()));
                out.put(prefix + keyOf(field), evaluate(((NonAggregateIndexField) field).getCalcFormulaInfo(), aggregated, field));
            }
        }
    }

    /**
     * Whether a field groups the rows: a dimension, or a calculated field whose values are not
     * numbers (a text the object's query computed, say).
     */
    private static boolean isDimension(ReportField field) {
        // && binds before ||: any dimension field groups, but a calculated field groups only when
        // its type is not an index type.
        return field instanceof LatitudeField || field instanceof AggregateIndexField
                && !AnalyseObjectService.getInstance().isIndexField(field.getFieldType());
    }

    /**
     * A dimension, followed by its base data's id (the analysis object's id field) when it shows base
     * data by a property (its name, say): the head counts that column, a name cell takes its id from it.
     */
    public static Stream<ReportField> withBaseDataId(ReportField field) {
        String idAlias = idAliasOf(field.getFieldAlias());
        FieldComplexType type = field instanceof LatitudeField ? ((LatitudeField) field).getFieldComplexType() : null;
        // A plain dimension, or one that already is the id column, adds no id column.
        if (type == null || type == FieldComplexType.NORMAL || idAlias.equals(field.getFieldAlias())) {
            return Stream.of(field);
        }
        LatitudeField id = new LatitudeField();
        id.setFieldAlias(idAlias);
        id.setFieldType("long");
        return Stream.of(field, id);
    }

    /**
     * The column of a base data's id: for a property of it (x.name), the id field beside it (x.id).
     */
    public static String idAliasOf(String alias) {
        // For example, "dept.name" gives "dept.id", and "age", which has no dot, stays "age".
        return alias.contains(".") ? alias.substring(0, alias.lastIndexOf('.')) + ".id" : alias;
    }

    private PresetIndexCalculator presetIndexCalculator() {
        if (presetIndexCalculator == null) {
            presetIndexCalculator = new PresetIndexCalculator(calculateInfo.getPresetIndexQFilters());
        }
        return presetIndexCalculator;
    }

    private static String functionOf(ReportField field) {
        String function = null;
        if (field instanceof EntityPrimitiveIndexField) {
            function = ((EntityPrimitiveIndexField) field).getCalcFunction();
        } else if (field instanceof AggregateIndexField) {
            function = ((AggregateIndexField) field).getCalcFunction();
        }
        return HRStringUtils.isEmpty(function) || "auto".equals(function) ? "sum" : function;
    }

    /**
     * One aggregate of the values: empty values are left out; sum, avg, max and min of no values
     * are null; count counts the values, countdistinct the different ones.
     */
    public static Object aggregate(String function, List<Object> values) {
        // Empty text counts as missing, like null.
        List<Object> present = values.stream().filter(value -> value != null && !"".equals(value)).collect(Collectors.toList());
        switch (function) {
            case "count":
                return (long) present.size();
            case "countdistinct":
            case "distinctcount":
                // Distinct values are compared by text, so 1 and 1L count once; the result is a
                // long.
                return present.stream().map(String::valueOf).distinct().count();
            case "max":
                return present.stream().max(CalculateAlgoX::compare).orElse(null);
            case "min":
                return present.stream().min(CalculateAlgoX::compare).orElse(null);
            case "avg":
                if (present.isEmpty()) {
                    return null;
                }
                // Averages are kept to 10 decimal places, rounded half up, without trailing zeros:
                // 1, 2, 2 gives 1.6666666667, and 2, 4 gives 3.
                return sum(present).divide(BigDecimal.valueOf(present.size()), 10, RoundingMode.HALF_UP).stripTrailingZeros();
            case "sum":
                return present.isEmpty() ? null : sum(present);
            default:
                // Any other function name throws, so a misspelled one fails the whole calculation.
                throw new IllegalArgumentException("unknown aggregate function " + function);
        }
    }

    private static BigDecimal sum(List<Object> values) {
        // Values are parsed through their text; a non-numeric one throws NumberFormatException.
        return values.stream().map(value -> new BigDecimal(String.valueOf(value))).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object left, Object right) {
        // Null sorts before any value.
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        if (left instanceof Number && right instanceof Number) {
            // Numbers of different classes are compared by value, so 2 and 2.0 are equal.
            return new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right)));
        }
        // Comparable values of the same class use their own order; anything else is compared as
        // text.
        if (left instanceof Comparable && left.getClass().isInstance(right)) {
            return ((Comparable) left).compareTo(right);
        }
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    /**
     * Without a formula, the field's own column value is returned as it is.
     */
    private static Object evaluate(String formula, Map<String, Object> row, ReportField field) {
        if (HRStringUtils.isEmpty(formula)) {
            return row.get(field.getFieldAlias());
        }
        Map<String, Object> variables = new HashMap<>();
        // Numbers are handed over as BigDecimal so the formula's arithmetic is exact.
        row.forEach((key, value) -> variables.put(key, value instanceof Number ? new BigDecimal(String.valueOf(value)) : value));
        // The formula is turned into a query expression first. The engine is not silent, so
        // evaluation errors throw rather than yield null.
        return JEXL.createExpression(ReportComplexObjTransferUtil.toQueryExpr(formula)).evaluate(new MapContext(variables));
    }

    /**
     * The column value combinations as the head crosses them: every value of a column dimension
     * under each value of the one before, each dimension's values in its field's own sort (ascending,
     * descending or custom), else in the order of their first appearance in the rows sorted by the
     * field it is sorted by, or by that dimension's column sort.
     */
    private List<List<Object>> crossed(List<Map<String, Object>> rows, List<ReportField> colDims) {
        // No column dimensions means no combinations. Otherwise the list starts with one empty
        // combination, which the first dimension's values extend: years [2023, 2024] by types [A,
        // B] give 4 combinations.
        List<List<Object>> combos = colDims.isEmpty() ? new ArrayList<>() : Collections.singletonList(Collections.emptyList());
        for (ReportField dim : colDims) {
            List<SortFieldInfo> sorts = nonNull(columnSortFieldInfoList).stream()
                    .filter(sort -> dim.getFieldAlias().equals(sort.getAlias())).collect(Collectors.toList());
            // List sorts are stable, so each later sort keeps the earlier order among equal
            // values: column sort first, then sorts by another field, then the dimension's own
            // sort.
            List<Map<String, Object>> sorted = rows.stream().sorted(HRComplexObjQueryService.order(sorts)).collect(Collectors.toList());
            RowFieldParser parser = new RowFieldParser(Collections.singletonList(dim));
            sortByQueryOrders(sorted, parser);
            // The order on the dimension itself reads its alias column, since rows here are keyed
            // by alias; other orders read their own key.
            sort(sorted, parser.getRowOrderFieldList(), order -> order.getFieldKey().equals(keyOf(dim)) ? dim.getFieldAlias() : order.getFieldKey());
            // Each dimension's values take their order of first appearance in the sorted rows.
            List<List<Object>> values = distinct(sorted, Collections.singletonList(dim));
            combos = combos.stream().flatMap(combo -> values.stream().map(value -> {
                List<Object> next = new ArrayList<>(combo);
                next.addAll(value);
                return next;
            })).collect(Collectors.toList());
        }
        return combos;
    }

    private static List<List<Object>> distinct(List<Map<String, Object>> rows, List<ReportField> fields) {
        Set<List<Object>> combos = new LinkedHashSet<>();
        if (fields.isEmpty()) {
            return new ArrayList<>();
        }
        for (Map<String, Object> row : rows) {
            combos.add(fields.stream().map(field -> row.get(field.getFieldAlias())).collect(Collectors.toList()));
        }
        return new ArrayList<>(combos);
    }

    /**
     * Sorts rows by the fields the parsed fields are sorted by ("field" sort), each ascending or descending.
     */
    private static void sortByQueryOrders(List<Map<String, Object>> rows, RowFieldParser parser) {
        for (OrderField order : parser.getQueryOrderFieldMap().values()) {
            Comparator<Map<String, Object>> byField = (left, right) -> compare(left.get(order.getFieldKey()),
                    right.get(order.getFieldKey()));
            // Each order re-sorts the whole list, and sorting is stable, so the last order decides
            // and earlier ones only break ties.
            rows.sort(order.isDesc() ? byField.reversed() : byField);
        }
    }

    private void sort(List<Map<String, Object>> rows) {
        sort(rows, calculateAlgoxParser.getRowFieldParser().getRowOrderFieldList(), OrderField::getFieldKey);
    }

    /**
     * Sorts rows by the given orders, each reading the column the function names for it.
     */
    private static void sort(List<Map<String, Object>> rows, List<OrderField> orders, Function<OrderField, String> columnOf) {
        Comparator<Map<String, Object>> comparator = null;
        for (OrderField order : orders) {
            String column = columnOf.apply(order);
            Comparator<Map<String, Object>> next;
            if (order.getCustomValues() != null) {
                List<String> custom = order.getCustomValues();
                // Values are looked up in the custom list by their text; values not listed go
                // last.
                next = Comparator.comparingInt(row -> {
                    int index = custom.indexOf(String.valueOf(row.get(column)));
                    return index < 0 ? Integer.MAX_VALUE : index;
                });
            } else if (order.isQueryOrder()) {
                // Keeps the current order of first appearance: the first distinct value gets 0,
                // the next 1, and so on.
                Map<Object, Integer> firstIndex = new HashMap<>();
                rows.forEach(row -> firstIndex.putIfAbsent(row.get(column), firstIndex.size()));
                next = Comparator.comparingInt(row -> firstIndex.get(row.get(column)));
            } else {
                next = (left, right) -> compare(left.get(column), right.get(column));
                if (order.isDesc()) {
                    next = next.reversed();
                }
            }
            // Later orders only break ties of earlier ones.
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        if (comparator != null) {
            rows.sort(comparator);
        }
    }

    /**
     * Null and unknown type names are treated as text.
     */
    private static DataType typeOf(String fieldType) {
        if (fieldType == null) {
            return DataType.StringType;
        }
        switch (fieldType) {
            case "integer":
                return DataType.IntegerType;
            case "long":
                return DataType.LongType;
            case "bigdecimal":
                return DataType.BigDecimalType;
            case "boolean":
                return DataType.BooleanType;
            case "date":
            case "datetime":
                return DataType.DateType;
            default:
                return DataType.StringType;
        }
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * A computed table: its columns in order with their types, and its rows by column name.
     */
    public static class Table {
        private final LinkedHashMap<String, DataType> columns = new LinkedHashMap<>();

        private List<Map<String, Object>> rows = new ArrayList<>();

        void addColumn(String name, DataType type) {
            // The first type added for a column wins, and columns keep the order they were first
            // added in.
            columns.putIfAbsent(name, type);
        }

        /**
         * Adds a column that every row holds the same value in.
         */
        public void addConstant(String name, DataType type, Object value) {
            addColumn(name, type);
            // Only rows present now get the value.
            rows.forEach(row -> row.put(name, value));
        }

        public List<Map<String, Object>> getRows() {
            return rows;
        }

        /**
         * The rows from start on, at most limit of them; a start or limit of -1 takes them all.
         */
        public DataSet toDataSet(int start, int limit) {
            // A negative start means 0, and a start past the end gives no rows. With 25 rows,
            // start 20 and limit 10 give rows 20 to 24.
            int from = start < 0 ? 0 : Math.min(start, rows.size());
            int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
            String[] names = columns.keySet().toArray(new String[0]);
            RowMeta rowMeta = new RowMeta(names, columns.values().toArray(new DataType[0]));
            List<Object[]> values = new ArrayList<>(to - from);
            for (Map<String, Object> row : rows.subList(from, to)) {
                Object[] value = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    value[i] = row.get(names[i]);
                }
                values.add(value);
            }
            return Algo.createDataSet(values, rowMeta);
        }
    }
}
