package kd.hr.hrptmc.business.repdesign;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleRuleInfo;

/**
 * Reads cell values shown as text back into their types and matches them against style rules.
 */
public class ReportStyleRuleService {
    /**
     * The shown text as a value of the field's type: a number for integer, long and bigdecimal, a
     * date (yyyy-MM-dd) for date and datetime, else the text; empty text gives null.
     */
    public static Object getValue(String text, String valueType) {
        // Empty or null text gives null for every type, so callers see no value rather than a
        // parse failure.
        if (HRStringUtils.isEmpty(text)) {
            return null;
        }
        // A null type falls to the default and returns the text unchanged; switching on a null
        // string itself would throw.
        switch (valueType == null ? "" : valueType) {
            case "integer":
                // Text that is not a whole number throws NumberFormatException here and for long
                // and bigdecimal alike.
                return Integer.valueOf(text);
            case "long":
                return Long.valueOf(text);
            case "bigdecimal":
                return new BigDecimal(text);
            case "date":
            case "datetime":
                try {
                    // A new formatter per call, since SimpleDateFormat is not thread-safe. Parsing
                    // stops after the day, so any time part of datetime text is dropped and the
                    // day starts at midnight.
                    return new SimpleDateFormat("yyyy-MM-dd").parse(text);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("not a date: " + text, e);
                }
            default:
                return text;
        }
    }

    /**
     * Whether a cell value meets a style rule: for a base data or admin org rule, the value is one
     * of the rule's ids (a JSON list); else the value, as text, equals the rule's. A split date
     * value is compared as it is shown. No rule matches nothing.
     */
    public static boolean matchRule(Object value, ReportStyleRuleInfo rule, SplitDateTypeEnum splitDateType) {
        // A rule with an empty value matches nothing.
        if (rule == null || value == null || HRStringUtils.isEmpty(rule.getV())) {
            return false;
        }
        // 1.50 becomes "1.5" and 100 stays "100", because toPlainString never gives "1E+2".
        String text = value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString()
                : String.valueOf(value);
        if (ParamTypeEnum.BASEDATA.getType().equals(rule.getPt()) || ParamTypeEnum.ADMINORG.getType().equals(rule.getPt())) {
            List<String> ids = SerializationUtils.fromJsonStringToList(rule.getV(), String.class);
            // Ids are compared as text, so a Long 123 matches the JSON entry "123".
            return ids.contains(text);
        }
        if (value instanceof Number) {
            try {
                // compareTo ignores scale, so 1.5 matches a rule of "1.50"; a rule value that is
                // not a number gives false instead of throwing.
                return new BigDecimal(text).compareTo(new BigDecimal(rule.getV())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return text.equals(rule.getV());
    }
}
