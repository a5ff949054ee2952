package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportConfigService;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;

/**
 * The report designer: draws the report's stored configuration in the designer's custom control
 * when it opens, hands the control's events and the dialogs' results to the design services, and
 * saves the configuration kept in the page cache with the report.
 */
public class ReportManageEditPlugin extends ReportManageServicePlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ReportManageConfigInfo reportManageConfigInfo = ReportManageUtil.genRptMngCfgInfo(
                this.getModel().getDataEntity().getLong("id"), this.getModel().getDataEntity().getLong("anobjid.id"));
        this.putPageCache("reportManageConfigInfo", reportManageConfigInfo);
        this.invokeControl(new InitCallBackInfo(this.getView().getFormShowParameter().getStatus().toString(),
                this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class)));
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        this.getRptOptService().customEvent(e);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        this.getRptCallBackService().closedCallBack(e);
    }

    /**
     * A chart type switch the user confirmed clears the work sheet.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        if (e.getCallBackId().startsWith("isChangeChartType_") && e.getResult() == MessageBoxResult.Yes) {
            new ReportConfigService(this, this.getRptCacheService())
                    .changePageChartType(e.getCallBackId().substring("isChangeChartType_".length()));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("save".equals(((AbstractOperate) args.getSource()).getType()) && args.getOperationResult() != null
                && args.getOperationResult().isSuccess()) {
            ReportManageService.saveReportManageConfigInfo(
                    this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class));
        }
    }
}
