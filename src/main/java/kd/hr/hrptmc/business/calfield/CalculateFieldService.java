package kd.hr.hrptmc.business.calfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * Reads calculated fields.
 */
public class CalculateFieldService {

    private static final CalculateFieldService INSTANCE = new CalculateFieldService();

    private CalculateFieldService() {
    }

    public static CalculateFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * The calculated fields of an analysis object; with withHidden false, the hidden ones are
     * left out.
     */
    public List<CalculateFieldBo> loadCalFieldsByAnObjIdForBo(Long anObjId, boolean withHidden) {
        QFilter filter = new QFilter("anobj", "=", anObjId);
        if (!withHidden) {
            filter.and(new QFilter("hidden", "=", Boolean.FALSE));
        }
        DynamicObject[] fieldDys = new HRBaseServiceHelper("hrptmc_calculatefield").query("number,name,valuetype",
                new QFilter[]{filter});
        List<CalculateFieldBo> calculateFields = new ArrayList<>(fieldDys.length);
        for (DynamicObject fieldDy : fieldDys) {
            CalculateFieldBo calculateField = new CalculateFieldBo();
            calculateField.setFieldName(LocaleString.fromMap((Map<String, ?>) fieldDy.get("name")));
            calculateField.setFieldNumber(fieldDy.getString("number"));
            calculateField.setValueType(fieldDy.getString("valuetype"));
            calculateFields.add(calculateField);
        }
        return calculateFields;
    }

    /**
     * The calculated fields a report adds to its analysis object (source "report").
     */
    public List<CalculateFieldBo> loadCalFieldsByReportIdForBo(Long anObjId, Long reportId, List<QueryFieldBo> queryFields) {
        DynamicObject[] fieldDys = new HRBaseServiceHelper("hrptmc_calculatefield").query("number,name,valuetype",
                new QFilter[]{new QFilter("anobj", "=", anObjId), new QFilter("report", "=", reportId)});
        List<CalculateFieldBo> calculateFields = new ArrayList<>(fieldDys.length);
        for (DynamicObject fieldDy : fieldDys) {
            CalculateFieldBo calculateField = new CalculateFieldBo();
            calculateField.setFieldName(LocaleString.fromMap((Map<String, ?>) fieldDy.get("name")));
            calculateField.setFieldNumber(fieldDy.getString("number"));
            calculateField.setValueType(fieldDy.getString("valuetype"));
            calculateField.setSource("report");
            calculateFields.add(calculateField);
        }
        return calculateFields;
    }
}
