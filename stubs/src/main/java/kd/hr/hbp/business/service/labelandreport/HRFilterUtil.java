// Stand-in for the HR base layer's kd.hr.hbp.business.service.labelandreport.HRFilterUtil: a saved data filter as a QFilter.
package kd.hr.hbp.business.service.labelandreport;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;

/**
 * Turns a report's data filter into a filter on field aliases.
 */
public class HRFilterUtil {
    /**
     * The filter of a rule condition (JSON): each condition compares a field alias with its value
     * ("==", "!=", "in" and "not_in" with comma-separated values, "is_null", "is_not_null", "&gt;",
     * "&lt;", "&gt;=", "&lt;=", "like"); the n-th condition joins the ones before it by the n-th
     * express's logical (" and " or " or "). Null when there are no conditions.
     */
    public static QFilter condition2QFilter4HRReport(String condition, String queryFields) {
        RuleConditionInfo rule = SerializationUtils.fromJsonString(condition, RuleConditionInfo.class);
        List<ConditionInfo> conditions = rule.getConditionList();
        if (conditions == null || conditions.isEmpty()) {
            return null;
        }
        List<ConditionExpressInfo> expresses = rule.getConditionExpressList();
        QFilter result = toQFilter(conditions.get(0));
        for (int i = 1; i < conditions.size(); i++) {
            String logical = expresses != null && expresses.size() > i ? expresses.get(i).getLogical() : " and ";
            if (logical != null && "or".equals(logical.trim())) {
                result.or(toQFilter(conditions.get(i)));
            } else {
                result.and(toQFilter(conditions.get(i)));
            }
        }
        return result;
    }

    private static QFilter toQFilter(ConditionInfo condition) {
        String field = condition.getParam();
        String value = condition.getValue();
        switch (condition.getOperators()) {
            case "==":
                return new QFilter(field, "=", value);
            case "in":
                return new QFilter(field, "in", Arrays.asList(value.split(",")));
            case "not_in":
                return new QFilter(field, "not in", Arrays.asList(value.split(",")));
            case "is_null":
                return new QFilter(field, "=", QEmptyValue.value);
            case "is_not_null":
                return new QFilter(field, "!=", QEmptyValue.value);
            case "like":
                return QFilter.likeUnEscape(field, value);
            default:
                return new QFilter(field, condition.getOperators(), value);
        }
    }
}
