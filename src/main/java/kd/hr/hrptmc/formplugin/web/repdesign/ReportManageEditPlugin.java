package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportConfigService;
import kd.hr.hrptmc.formplugin.web.repdesign.util.DisplaySchemeUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

/**
 * The report designer: draws the report's stored configuration in the designer's custom control
 * when it opens, hands the control's events and the dialogs' results to the design services, and
 * saves the configuration kept in the page cache with the report (asking first when it changes the
 * display scheme settings users keep schemes of, whom the save then notes it for); its preview
 * opens the report page on the configuration as designed.
 */
public class ReportManageEditPlugin extends ReportManageServicePlugin {

    private static final String DPY_SCH_CHANGE = "dpySchChange";

    private static final String DPY_SCH_CHANGED = "dpySchChanged";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Every later step reads this cached configuration, not the model, so the designer's edits
        // live only in the page cache until a save.
        ReportManageConfigInfo reportManageConfigInfo = ReportManageUtil.genRptMngCfgInfo(
                this.getModel().getDataEntity().getLong("id"), this.getModel().getDataEntity().getLong("anobjid.id"));
        this.putPageCache("reportManageConfigInfo", reportManageConfigInfo);
        // The control starts from the configuration read back from the cache, which is the same
        // configuration that save and preview use.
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
        // The callback id carries the chart type after its prefix: "isChangeChartType_<type>"
        // switches to <type>.
        if (e.getCallBackId().startsWith("isChangeChartType_") && e.getResult() == MessageBoxResult.Yes) {
            new ReportConfigService(this, this.getRptCacheService())
                    .changePageChartType(e.getCallBackId().substring("isChangeChartType_".length()));
        }
        if (DPY_SCH_CHANGE.equals(e.getCallBackId()) && e.getResult() == MessageBoxResult.Yes) {
            // Marks the confirmation before saving again, so beforeDoOperation lets this save
            // through without asking a second time.
            this.getPageCache().put(DPY_SCH_CHANGE, "true");
            this.getView().invokeOperation("save");
        }
    }

    /**
     * A save that changes or drops the display scheme settings of a report whose users keep
     * display schemes asks first; a confirmed save goes on.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only a save is checked; every other operation goes on unchanged.
        if (!"save".equals(((AbstractOperate) args.getSource()).getType())) {
            return;
        }
        Map<String, String> result = new HashMap<>(4);
        ReportManageConfigInfo stored = ReportManageUtil.genRptMngCfgInfo(this.getModel().getDataEntity().getLong("id"),
                this.getModel().getDataEntity().getLong("anobjid.id"));
        ReportManageConfigInfo page = this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        // the stored sheet on screen is compared; a sheet not stored yet had no settings
        WorkRptUtil.switchWorkRpt(stored, page.getCurWorkRpt().getWorkRptId());
        // Sheets other than the one flagged shown are left out of the comparison.
        stored.getWorkRpt().removeIf(sheet -> !sheet.getShow());
        if (stored.getCurWorkRpt() == null) {
            stored.setReportConfig(new ReportConfigInfo());
        }
        DisplaySchemeUtil.checkDpySchChange(stored, page, result);
        // Recorded on every save attempt, even a cancelled one, for afterDoOperation to read. A
        // missing isChange is stored as "null", which afterDoOperation does not treat as "true".
        this.getPageCache().put(DPY_SCH_CHANGED, String.valueOf(result.get("isChange")));
        // The user is asked only when there is a message and this save does not follow a
        // confirmation.
        if (result.get("msg") != null && this.getPageCache().get(DPY_SCH_CHANGE) == null) {
            args.setCancel(true);
            this.getView().showConfirm(result.get("msg"), MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener(DPY_SCH_CHANGE, this));
        }
        // Cleared on every path, so one confirmation covers a single save.
        this.getPageCache().remove(DPY_SCH_CHANGE);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a save that succeeded stores the cached configuration and notes the scheme change.
        if ("save".equals(((AbstractOperate) args.getSource()).getType()) && args.getOperationResult() != null
                && args.getOperationResult().isSuccess()) {
            ReportManageConfigInfo config = this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
            ReportManageService.saveReportManageConfigInfo(config);
            if ("true".equals(this.getPageCache().get(DPY_SCH_CHANGED))) {
                DisplaySchemeInfo scheme = config.getReportConfig().getDisplaySchemeInfo();
                // True when the display scheme settings are gone or empty, i.e. dropped rather
                // than changed.
                ReportManageService.noteDispScmChange(config.getId(), scheme == null || scheme.isEmpty());
            }
        } else if ("preview".equals(args.getOperateKey())) {
            // Preview opens on the cached configuration as designed, which may differ from the
            // stored one.
            ReportManagePopUtil.openPreViewPage(this, SerializationUtils.toJsonString(
                    this.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class)), this.getPageCache().get("reportMarkInfo"));
        }
    }
}
