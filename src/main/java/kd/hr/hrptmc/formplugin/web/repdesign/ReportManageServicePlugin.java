/*
 * Edit plugin for a report record that passes its work to three helper services, each created on
 * first use. All three are bound to this plugin. The operation and callback services share one
 * cache service, which is created first whenever either of them is.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.formplugin.web.HRBaseDataCommonEdit;
import kd.hr.hrptmc.common.constant.publish.HRPublishConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.service.IReportService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCallBackService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportOptService;

public class ReportManageServicePlugin extends HRBaseDataCommonEdit implements IReportService, ReportManageConstants, HRPublishConstants {

    private ReportOptService rptOptService;
    private ReportCallBackService rptCallBackService;
    private ReportCacheService rptCacheService;

    /**
     * The id is read from the loaded record and captured once when a service is created, so
     * services should be created only after data is bound.
     */
    private long getRptManageId() {
        return this.getModel().getDataEntity().getLong("id");
    }

    private boolean isSysPreset() {
        // issyspreset must be non-null, because a null value fails on unboxing.
        return (boolean)this.getModel().getValue("issyspreset");
    }

    @Override
    public AbstractFormPlugin getPlugin() {
        return this;
    }

    /**
     * Created on first use and reused afterwards, so the operation and callback services see the
     * same cache.
     */
    @Override
    public ReportCacheService getRptCacheService() {
        if (rptCacheService == null) {
            this.rptCacheService = new ReportCacheService(this.getRptManageId(), this);
        }
        return this.rptCacheService;
    }

    public ReportOptService getRptOptService() {
        if (this.rptOptService == null) {
            // The preset flag is captured once here, so later changes to issyspreset do not reach
            // the existing service.
            this.rptOptService = new ReportOptService(this.getRptManageId(), this.isSysPreset(), this, this.getRptCacheService());
        }
        return this.rptOptService;
    }

    public ReportCallBackService getRptCallBackService() {
        if (this.rptCallBackService == null) {
            this.rptCallBackService = new ReportCallBackService(this, this.getRptCacheService());
        }
        return this.rptCallBackService;
    }
}
