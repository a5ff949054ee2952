// Stand-in for the host's kd.bos.ext.hr.ruleengine.utils.RuleUtil.
package kd.bos.ext.hr.ruleengine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Rule-engine conditions, kept as JSON: {"conditionList": [{"param", "operators", "value"}, ...],
 * "conditionExpressList": [{"logical": "and"|"or"}, ...]}.
 */
public final class RuleUtil {
    private RuleUtil() {
    }

    /**
     * The condition in the current format: an older condition without its joins gets one "and"
     * between each two conditions.
     */
    public static String getNewestConditionValue(String conditionValue) {
        JSONObject condition = JSON.parseObject(conditionValue);
        if (!condition.containsKey("conditionExpressList")) {
            com.alibaba.fastjson.JSONArray joins = new com.alibaba.fastjson.JSONArray();
            int count = condition.getJSONArray("conditionList") == null ? 0 : condition.getJSONArray("conditionList").size();
            for (int i = 1; i < count; i++) {
                joins.add(new JSONObject(java.util.Map.of("logical", "and")));
            }
            condition.put("conditionExpressList", joins);
        }
        return condition.toJSONString();
    }
}
