// Stand-in for the HR base layer's kd.hr.hbp.business.service.labelandreport.AnobjFilterUtil.
package kd.hr.hbp.business.service.labelandreport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * Builds the parameters a condition control offers from an analysis object's query fields.
 */
public final class AnobjFilterUtil {
    private AnobjFilterUtil() {
    }

    /**
     * One parameter per query field but the id fields, with no enumeration values.
     */
    public static List<Map<String, String>> getParamList(List<QueryFieldCommonBo> queryFields) {
        List<QueryFieldCommonBo> fields = new ArrayList<>(queryFields);
        fields.removeIf(field -> field.getFieldAlias().endsWith(".id"));
        return getParamList(fields, Map.of());
    }

    /**
     * One parameter per field: its alias ("param"), name ("name") and value type ("type"), with
     * the field's enumeration values joined by commas ("enums") when the map has them.
     */
    public static List<Map<String, String>> getParamList(List<QueryFieldCommonBo> queryFields,
            Map<String, List<String>> enumItems) {
        List<Map<String, String>> params = new ArrayList<>(queryFields.size());
        for (QueryFieldCommonBo field : queryFields) {
            Map<String, String> param = new java.util.LinkedHashMap<>();
            param.put("param", field.getFieldAlias());
            param.put("name", field.getFieldName() == null ? field.getFieldAlias() : field.getFieldName().getLocaleValue());
            param.put("type", field.getValueType());
            List<String> enums = enumItems.get(field.getFieldAlias());
            if (enums != null) {
                param.put("enums", String.join(",", enums));
            }
            params.add(param);
        }
        return params;
    }
}
