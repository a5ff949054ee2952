// Stand-in for the HR base layer's kd.hr.hbp.business.service.labelandreport.AnobjFilterUtil.
package kd.hr.hbp.business.service.labelandreport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * Builds the parameters an analysis object's HR filter offers.
 */
public final class AnobjFilterUtil {
    private AnobjFilterUtil() {
    }

    /**
     * One parameter per query field but the id fields: its filter param, name, value and control
     * type.
     */
    public static List<Map<String, String>> getParamList(List<QueryFieldCommonBo> queryFields) {
        List<Map<String, String>> params = new ArrayList<>();
        for (QueryFieldCommonBo queryField : queryFields) {
            if (queryField.getFieldAlias().endsWith(".id")) {
                continue;
            }
            Map<String, String> param = new LinkedHashMap<>();
            param.put("param", queryField.getHRFilterParam());
            param.put("name", queryField.getFieldName() == null ? queryField.getFieldAlias()
                    : queryField.getFieldName().getLocaleValue());
            param.put("valueType", queryField.getValueType());
            param.put("controlType", queryField.getControlType());
            params.add(param);
        }
        return params;
    }

    /**
     * One parameter per field: its alias ("param"), name ("name") and value type ("type"), with
     * the field's enumeration values joined by commas ("enums") when the map has them.
     */
    public static List<Map<String, String>> getParamList(List<QueryFieldCommonBo> queryFields,
            Map<String, List<String>> enumItems) {
        List<Map<String, String>> params = new ArrayList<>(queryFields.size());
        for (QueryFieldCommonBo field : queryFields) {
            Map<String, String> param = new LinkedHashMap<>();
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
