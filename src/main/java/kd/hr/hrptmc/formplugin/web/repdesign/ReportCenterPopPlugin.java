/*
 * Handles confirmation of a dialog that places a report into the report center. On enter it
 * requires a report group, saves the report-to-group link and marks the report published. If the
 * publish check still reports unpublished, it also generates menu metadata and disables the
 * report's permission. It then returns true to the opener. The report id, name and number come
 * from the dialog's custom parameters.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.ReportPermissionService;

/**
 * 报表中心弹窗插件
 */
public class ReportCenterPopPlugin extends AbstractFormPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        if ("enter".equals(operateKey)) {
            // rptmanageid must be passed as a Long, because unboxing a missing value throws.
            long rptManageId = (Long)getView().getFormShowParameter().getCustomParam("rptmanageid");

            DynamicObject rptGroup = (DynamicObject) this.getModel().getValue("reportgroup");
            if (null == rptGroup) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择报表分组。", "ReportCenterPopPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));
                // Cancelling keeps the dialog open so the user can pick a group.
                args.setCancel(true);
                return;
            }
            ReportManageService.saveReportCenter(rptGroup.getLong("id"), rptManageId);
            //更新报表发布状态为已发布
            HRReportPublishMenuService.updateReportStatusPublished(rptManageId);
            // This check runs after the status update above, so its result reflects that update.
            boolean isPublish = HRReportPublishMenuService.checkIsPublish(rptManageId);
            if (!isPublish) {
                // A Donothing operation carries the app id, report name and report number as
                // option variables into metadata generation.
                Donothing donothing = new Donothing();
                donothing.setOption(this.createOperateOption());
                Map<String, Object> createMetaResult = HRReportPublishMenuService.genDataMate(this.getView(), args, donothing);
                //生成元数据，失败则取消操作
                if (null == createMetaResult) {
                    // A null result means metadata generation failed. Cancelling here skips the
                    // permission change and keeps the dialog open, but the group link and the
                    // status update above are already saved.
                    args.setCancel(true);
                    return;
                }

                //发布报表后禁用权限
                String rptManageNumber = (String)getView().getFormShowParameter().getCustomParam("rptmanagenumber");
                ReportPermissionService.disablePermission(rptManageNumber);
            }
            getView().returnDataToParent(true);
            getView().close();
        }
    }

    /**
     * Builds the option variables that metadata generation reads: the app id constant plus the
     * report name and number taken from the dialog parameters.
     */
    public OperateOption createOperateOption(){
        OperateOption publishOperate = OperateOption.create();
        publishOperate.setVariableValue("appid", "2VKJ94YEM7AU");
        publishOperate.setVariableValue("name", (String)getView().getFormShowParameter().getCustomParam("rptmanagename"));
        publishOperate.setVariableValue("number", (String)getView().getFormShowParameter().getCustomParam("rptmanagenumber"));
        return publishOperate;
    }

}
