// Stand-in for the host's plug-in of the hbp_modifyfieldname dialog.
package kd.hr.hbp.formplugin.web.complexobj;

import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.model.complexobj.labelandreport.ModifyFieldNameBo;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Renames a query field: "ok" returns the field's alias with its new name, which must not be empty
 * nor a calculated field's name.
 */
public class ModifyFieldNamePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("name", field().getName());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (!"ok".equals(((AbstractOperate) args.getSource()).getOperateKey())) {
            return;
        }
        ILocaleString name = (ILocaleString) getModel().getValue("name");
        String text = name == null ? null : name.getLocaleValue();
        if (HRStringUtils.isEmpty(text)) {
            getView().showTipNotification("请填写字段名称。");
            args.setCancel(true);
            return;
        }
        String calFieldNames = getView().getFormShowParameter().getCustomParam("calFieldNames");
        if (calFieldNames != null) {
            List<LocaleString> names = JSON.parseArray(calFieldNames, LocaleString.class);
            if (names.stream().anyMatch(calFieldName -> text.equals(calFieldName.getLocaleValue()))) {
                getView().showTipNotification("字段名称与计算字段重复。");
                args.setCancel(true);
                return;
            }
        }
        ModifyFieldNameBo field = field();
        field.setName(LocaleString.fromMap((LocaleString) name));
        getView().returnDataToParent(field);
        getView().close();
    }

    private ModifyFieldNameBo field() {
        String params = getView().getFormShowParameter().getCustomParam("modifyFieldNameParams");
        return SerializationUtils.fromJsonString(params, ModifyFieldNameBo.class);
    }
}
