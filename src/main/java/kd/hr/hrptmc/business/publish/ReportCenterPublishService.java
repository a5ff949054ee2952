package kd.hr.hrptmc.business.publish;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.form.control.FieldAp;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * The controls and values of a published report's filters.
 */
public class ReportCenterPublishService {

    /**
     * The control of a base-data filter whose values an administrator listed: a multi-choice
     * lookup of the filter's base data, keyed by the filter's alias.
     */
    public static FieldAp getFieldApBySelectF7Ap(FilterBo filterBo) {
        MulBasedataField field = new MulBasedataField();
        field.setBaseEntityId(filterBo.getBaseDataNum());
        field.setId(filterBo.getFieldAlias());
        field.setKey(filterBo.getFieldAlias());
        field.setName(filterBo.getFilterAlias());
        field.setMustInput(Boolean.TRUE.equals(filterBo.getMustInput()));
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(filterBo.getFieldAlias());
        fieldAp.setKey(filterBo.getFieldAlias());
        fieldAp.setName(filterBo.getFilterAlias() == null ? new LocaleString("") : filterBo.getFilterAlias());
        fieldAp.setField(field);
        return fieldAp;
    }
}
