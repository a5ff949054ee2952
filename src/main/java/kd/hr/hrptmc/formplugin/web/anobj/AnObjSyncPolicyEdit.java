/*
 * Before data binding, copies the anobj custom parameter into the anobj field, then clears the
 * data-changed flag so this prefilled value alone is not treated as an unsaved edit.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;

/**
 * hr-hrptmc-formplugin
 * <p>
 * 分析对象、取数策略表单编辑插件
 */
public class AnObjSyncPolicyEdit extends HRDataBaseEdit implements AnalyseObjectConstants {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Object anObjId = this.getView().getFormShowParameter().getCustomParam("anobj");
        this.getModel().setValue("anobj", anObjId);
        //重置数据变更标记
        this.getModel().setDataChanged(false);
    }
}
