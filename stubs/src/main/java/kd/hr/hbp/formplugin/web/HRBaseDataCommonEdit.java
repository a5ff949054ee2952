// Stand-in for the HR base layer's kd.hr.hbp.formplugin.web.HRBaseDataCommonEdit.
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import standin.Metadata;

/**
 * The HR base layer's base-data edit plug-in: a save stops while a field the form requires
 * ("mustinput" in its definition) is empty, unless the plug-in leaves that field unchecked.
 */
public class HRBaseDataCommonEdit extends AbstractBasePlugIn {
    /**
     * The fields the base layer's checks pass over; subclasses add theirs to the list.
     */
    protected List<String> getUnCheckField() {
        return new ArrayList<>();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        JSONArray required = Metadata.form(getView().getFormShowParameter().getFormId()).getJSONArray("mustinput");
        if (required == null || !"save".equals(((AbstractOperate) args.getSource()).getType())) {
            return;
        }
        List<String> unchecked = getUnCheckField();
        List<String> empty = new ArrayList<>();
        for (Object key : required) {
            Object value = getModel().getValue(key.toString());
            if (!unchecked.contains(key.toString()) && (value == null || value.toString().trim().isEmpty()
                    || value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty())) {
                empty.add(key.toString());
            }
        }
        if (!empty.isEmpty()) {
            getView().showTipNotification("请填写必录项：" + String.join("、", empty));
            args.setCancel(true);
        }
    }
}
