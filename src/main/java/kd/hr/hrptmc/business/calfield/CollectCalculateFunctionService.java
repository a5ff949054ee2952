package kd.hr.hrptmc.business.calfield;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * The aggregate functions (SUM, COUNT, AVG, MAX, MIN) of a calculated field's expression: each
 * call's argument becomes a helper calculated field of its own, computed per row and aggregated by
 * the function, and the call in the run expression refers to that field.
 */
public class CollectCalculateFunctionService {

    /**
     * The \b stops a name such as "XSUM(" from matching. Only upper-case names are treated as
     * aggregate calls.
     */
    private static final Pattern AGGREGATION = Pattern.compile("\\b(SUM|COUNT|AVG|MAX|MIN)\\s*\\(");

    private static final Pattern FIELD_REF = Pattern.compile("\\$([^$]+)\\$");

    private final String number;

    private final boolean isReport;

    private final Map<String, String> aggregationMap = new HashMap<>();

    /**
     * @param number   the number of the calculated field whose expression is handled
     * @param isReport whether the field is a report's (else an analysis object's)
     */
    public CollectCalculateFunctionService(String number, boolean isReport) {
        this.number = number;
        this.isReport = isReport;
    }

    /**
     * Takes the helper fields an earlier expression of the field made out of the fields.
     */
    public void clearCollectCalculateFunc(CalculateFieldBo currentCalField, List<CalculateFieldBo> calculateFields) {
        if (currentCalField.getAggregationMap() != null) {
            // Helpers are found by the numbers kept in the field's earlier aggregation map.
            // Without that map, nothing is removed.
            calculateFields.removeIf(field -> currentCalField.getAggregationMap().containsKey(field.getFieldNumber()));
        }
    }

    /**
     * Makes a helper field of each aggregate call of the run expression and puts its reference in
     * the call's place; false, with a message, when an aggregate call holds another or has no
     * closing bracket.
     */
    public boolean handleCollectCalculateFunc(Map<String, Object> exprMap, List<CalculateFieldBo> newGenCalculateFields,
            StringBuilder errorMsg) {
        String runExpr = (String) exprMap.get("runExpr");
        StringBuilder result = new StringBuilder();
        int position = 0;
        Matcher call = AGGREGATION.matcher(runExpr);
        // Each search starts after the previous call's closing bracket, so an argument is never
        // matched a second time as a call.
        while (call.find(position)) {
            // call.end() - 1 is the position of the call's opening bracket.
            int close = closingBracket(runExpr, call.end() - 1);
            if (close < 0) {
                errorMsg.append(String.format("函数%s缺少右括号。", call.group(1)));
                // On failure, runExpr is left unchanged. Helpers made for earlier calls stay in
                // the list and in the map.
                return false;
            }
            String argument = runExpr.substring(call.end(), close);
            if (AGGREGATION.matcher(argument).find()) {
                errorMsg.append("聚合函数不能嵌套使用。");
                return false;
            }
            // The suffix is the list's size, so helpers get numbers in order. For example, field
            // "f1" gets f1_agg0, then f1_agg1.
            String helperNumber = number + "_agg" + newGenCalculateFields.size();
            // The helper is named by the call's own text, such as "SUM($a$*2)".
            CalculateFieldBo helper = new CalculateFieldBo(new LocaleString(runExpr.substring(call.start(), close + 1)),
                    helperNumber);
            helper.setIndex(0);
            helper.setExpr(argument);
            helper.setViewExpr(argument);
            helper.setValueType("bigdecimal");
            helper.setCalMethod("normal");
            helper.setSource(isReport ? "report" : "anobj");
            Matcher ref = FIELD_REF.matcher(argument);
            // Every $name$ reference in the argument becomes one of the helper's referenced entity
            // fields.
            while (ref.find()) {
                helper.getRefEntityFields().add(ref.group(1));
            }
            newGenCalculateFields.add(helper);
            aggregationMap.put(helperNumber, call.group(1));
            // "SUM($a$) + 1" becomes "$f1_agg0$ + 1".
            result.append(runExpr, position, call.start()).append('$').append(helperNumber).append('$');
            position = close + 1;
        }
        result.append(runExpr.substring(position));
        exprMap.put("runExpr", result.toString());
        return true;
    }

    /**
     * The helper fields made, each with its aggregate function.
     */
    public Map<String, String> getAggregationMap() {
        return aggregationMap;
    }

    /**
     * Counts depth from the opening bracket. For "SUM((a+b)*2)", the depth goes 1, 2, 1, 0 and the
     * last bracket is returned. An unbalanced expression gives -1.
     */
    private static int closingBracket(String expr, int open) {
        int depth = 0;
        for (int i = open; i < expr.length(); i++) {
            if (expr.charAt(i) == '(') {
                depth++;
            } else if (expr.charAt(i) == ')' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }
}
