// Stand-in for the host's kd.bos.ext.hr.ruleengine.utils.RuleUtil.
package kd.bos.ext.hr.ruleengine.utils;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;

/**
 * Helpers of rule conditions.
 */
public final class RuleUtil {
    private RuleUtil() {
    }

    /**
     * A stored condition in the current format: the stand-in knows one format, so the value is
     * parsed and written back.
     */
    public static String getNewestConditionValue(String value) {
        return SerializationUtils.toJsonString(SerializationUtils.fromJsonString(value, RuleConditionInfo.class));
    }
}
