package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * Reads the group fields of analysis objects.
 */
public class AnObjGroupFieldService {

    private static final AnObjGroupFieldService INSTANCE = new AnObjGroupFieldService();

    private AnObjGroupFieldService() {
    }

    public static AnObjGroupFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * The group fields of an analysis object, each joined to the query field it is based on; a
     * group field whose query field is not among those given is left out.
     */
    public List<AnObjGroupField> getGroupFields(Long anObjId, List<QueryFieldBo> queryFields) {
        DynamicObject[] groupDys = new HRBaseServiceHelper("hrptmc_anobjgroupfield").query("name,number,fieldalias",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<AnObjGroupField> groupFields = new ArrayList<>(groupDys.length);
        for (DynamicObject groupDy : groupDys) {
            String fieldAlias = groupDy.getString("fieldalias");
            queryFields.stream().filter(field -> fieldAlias.equals(field.getFieldAlias())).findFirst().ifPresent(field -> {
                AnObjGroupField groupField = new AnObjGroupField();
                groupField.setName(LocaleString.fromMap((Map<String, ?>) groupDy.get("name")));
                groupField.setNumber(groupDy.getString("number"));
                groupField.setAnObjField(field);
                groupFields.add(groupField);
            });
        }
        return groupFields;
    }

    public Map<String, List<ValueMapItem>> getGroupFieldEnumsForReport(List<Long> groupFieldIds, List<QueryFieldBo> queryFields) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: group field values");
    }

    public CalculateFieldBo transferGroupField(List<CalculateFieldBo> calculateFields, List<QueryFieldBo> queryFields, AnObjGroupField groupField) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: a group field as a calculated field");
    }
}
