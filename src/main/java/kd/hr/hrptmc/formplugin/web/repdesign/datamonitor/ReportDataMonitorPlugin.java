/*
 * Runs a data check or repair on the report chosen in the report field through
 * ReportDataMonitorService.checkReport, whose third argument collects error text. Operation check
 * calls it without repair and shows either a success notice or the collected errors. Operation
 * repair calls it with repair enabled and shows a success notice in both outcomes, worded by
 * whether anything was found.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.datamonitor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 *  报表数据监控
 */
public class ReportDataMonitorPlugin extends HRDataBaseEdit {
    private static final String REPORT = "report";
    // 检测数据，只返回检查结果
    private static final String OP_CHECK = "check";
    // 修复数据，检查并修复异常数据
    private static final String OP_REPAIR = "repair";

    /**
     * 表单操作事件
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        final AbstractOperate op = (AbstractOperate) args.getSource();
        final String operateKey = op.getOperateKey();

        final DynamicObject reportDy = (DynamicObject) this.getModel().getValue(REPORT);
        // With no report chosen, both operations end here silently, before the service is created.
        if (reportDy == null) {
            // 没有报表Id不吭声
            return;
        }

        ReportDataMonitorService monitorService = new ReportDataMonitorService();

        if (HRStringUtils.equals(operateKey, OP_CHECK)) {
            // 点击检测时，返回错误信息
            StringBuilder errorMsg = new StringBuilder();
            // A true result means no anomalies; on false the error text gathered in errorMsg is
            // shown as a message.
            boolean anObjIsRight = monitorService.checkReport(reportDy.getLong("id"), false, errorMsg);

            if (anObjIsRight) {
                this.getView().showSuccessNotification(ResManager.loadKDString("报表中无异常数据。",
                    "ReportDataMonitorPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));
            } else {
                this.getView().showMessage(errorMsg.toString());
            }
        } else if (HRStringUtils.equals(operateKey, OP_REPAIR)) {
            // 点击修复，修复异常数据，出现异常后返回成功
            StringBuilder errorMsg = new StringBuilder();
            boolean anObjIsRight = monitorService.checkReport(reportDy.getLong("id"), true, errorMsg);
            // In repair mode a false result means anomalies were found and repaired, so both
            // branches report success and errorMsg is not shown.
            if (anObjIsRight) {
                this.getView().showSuccessNotification(ResManager.loadKDString("报表数据正常，无需修复。",
                    "ReportDataMonitorPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
            } else {
                this.getView().showSuccessNotification(ResManager.loadKDString("报表数据已修复完成。",
                    "ReportDataMonitorPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]));
            }
        }
    }

}
