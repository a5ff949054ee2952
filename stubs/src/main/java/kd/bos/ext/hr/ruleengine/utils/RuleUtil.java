// Stand-in for the host's kd.bos.ext.hr.ruleengine.utils.RuleUtil.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
            JSONArray joins = new JSONArray();
            JSONArray conditions = condition.getJSONArray("conditionList");
            for (int i = 1; conditions != null && i < conditions.size(); i++) {
                joins.add(new JSONObject(Map.of("logical", "and")));
            }
            condition.put("conditionExpressList", joins);
        }
        return condition.toJSONString();
    }
}
