// Stand-in for the host's kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

/**
 * Checks a rule-engine condition (see {@link RuleUtil} for its form).
 */
public final class RuleValidateUtil {
    private static final Set<String> OPERATORS = Set.of("==", "!=", ">", "<", ">=", "<=", "in", "not_in", "like",
            "is_null", "is_not_null");
    private static final Set<String> NO_VALUE = Set.of("is_null", "is_not_null");

    private RuleValidateUtil() {
    }

    /**
     * Each condition needs a parameter and a known operator and, when checkValue is set, a value
     * unless its operator takes none.
     */
    public static RuleValidateInfo validCondition(String conditionValue, boolean checkValue) {
        RuleValidateInfo info = new RuleValidateInfo();
        JSONArray conditions;
        try {
            conditions = JSON.parseObject(conditionValue).getJSONArray("conditionList");
        } catch (JSONException | ClassCastException e) {
            info.getMsgList().add("条件格式不正确。");
            return info;
        }
        if (conditions == null || conditions.isEmpty()) {
            info.getMsgList().add("请至少设置一个条件。");
            return info;
        }
        for (int i = 0; i < conditions.size(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String operator = condition.getString("operators");
            if (condition.getString("param") == null || condition.getString("param").isEmpty()) {
                info.getMsgList().add("第" + (i + 1) + "个条件：请选择参数。");
            } else if (!OPERATORS.contains(operator)) {
                info.getMsgList().add("第" + (i + 1) + "个条件：请选择运算符。");
            } else if (checkValue && !NO_VALUE.contains(operator)
                    && (condition.getString("value") == null || condition.getString("value").isEmpty())) {
                info.getMsgList().add("第" + (i + 1) + "个条件：请填写值。");
            }
        }
        return info;
    }
}
