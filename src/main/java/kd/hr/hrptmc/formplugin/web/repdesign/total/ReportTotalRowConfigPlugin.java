/*
 * Row total form plugin that adds one check on the show-total-row flag: when the caller passes
 * virtualEntityEnableTotalRow as false, turning the flag on shows a tip and resets it to false.
 * When that param is absent, no check is made.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.total;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Desc 总计行标配置插件
 */
public class ReportTotalRowConfigPlugin extends ReportTotalConfigPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // The base handling (visibility and mandatory state of the name) runs first, then this
        // extra check.
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        if (!HRStringUtils.equals(propName, SHOW_TOTAL_ROW)) {
            return;
        }
        Boolean virtualEntityEnableTotalRow =
                (Boolean) this.getView().getFormShowParameter().getCustomParam("virtualEntityEnableTotalRow");
        if(virtualEntityEnableTotalRow == null){
            return;
        }
        ChangeData changeData = args.getChangeSet()[0];
        Boolean newValue = (Boolean) changeData.getNewValue();
        // Only switching the flag on is blocked; e.g. with the param false, setting true is
        // reverted, while setting false passes untouched.
        if (newValue && !virtualEntityEnableTotalRow) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("当前分析对象不支持总计行。", "ReportTotalRowConfigPlugin_1",
                            "hrmp-hrptmc-formplugin"));
            this.getModel().setValue(SHOW_TOTAL_ROW, Boolean.FALSE);
        }

    }

}
