/*
 * On the sendchg operation, takes the id of the report chosen in the report field and passes it to
 * ReportPreViewService.synSchemeByReportSave; no message is shown afterwards.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.datamonitor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;

/**
 *  报表方案同步
 */
public class ReportQueryChgPlugin extends HRDataBaseEdit {
    private static final String REPORT = "report";
    // 同步报表方案
    private static final String OP_SEND_CHG = "sendchg";

    /**
     * 表单操作事件
     * @param args
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        final AbstractOperate op = (AbstractOperate) args.getSource();
        final String operateKey = op.getOperateKey();

        final DynamicObject reportDy = (DynamicObject) this.getModel().getValue(REPORT);
        // Without a chosen report every operation returns here silently, so sendchg does nothing.
        if (reportDy == null) {
            // 没有报表Id不吭声
            return;
        }

        // Other operation keys pass through with only the base class's handling.
        if (HRStringUtils.equals(operateKey, OP_SEND_CHG)) {
            // 点击执行按钮时，同步报表方案
            long reportId = reportDy.getLong("id");
            ReportPreViewService.synSchemeByReportSave(reportId);
        }
    }

}
