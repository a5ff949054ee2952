/*
 * Limits the lookup list of the calfield base-data field. registerListener attaches this plugin to
 * that control, so beforeF7Select runs each time its list is about to open. If no anobj value is
 * set yet, the user gets a tip and the list does not open. Otherwise the list shows only rows for
 * that object whose valuetype is the string data type.
 */
package kd.hr.hrptmc.formplugin.web.calfield;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.constant.calfield.CalculateFieldConstants;

public class CalculateFieldMaxLengthEdit extends HRDataBaseEdit implements AnalyseObjectConstants, CalculateFieldConstants, BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit control = (BasedataEdit) getView().getControl("calfield");
        control.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataEntityProperty property = evt.getProperty();
        // The property-name check makes sure the filters are only added for the calfield property.
        if (HRStringUtils.equals(property.getName(), "calfield")) {
            DynamicObject anObjDy = (DynamicObject) getModel().getValue("anobj");
            if (anObjDy == null) {
                getView().showTipNotification(ResManager.loadKDString("请先选择分析对象。", "CalculateFieldMaxLengthEdit_1", "hrmp-hrptmc-formplugin"));
                // Cancelling the event keeps the list from opening, so the user never sees an
                // unfiltered list.
                evt.setCancel(true);
                return;
            }
            QFilter qFilter = new QFilter("anobj", "=", anObjDy.getLong("id"));
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // The filter is added to the list's existing filters rather than replacing them. A row
            // must therefore pass both the object filter and the type filter below.
            formShowParameter.getListFilterParameter().getQFilters().add(qFilter);

            QFilter typeQFilter = new QFilter("valuetype", "=", DataTypeEnum.STRING.getDataTypeKey());
            formShowParameter.getListFilterParameter().getQFilters().add(typeQFilter);
        }
    }
}
