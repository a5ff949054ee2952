/*
 * Backs a report preview form with three helper services, each created lazily on first request and
 * kept for the life of the plugin instance. The query and filter services are each built with this
 * plugin, its data model and the same cache service, so both work over one shared cache. Whichever
 * of those getters runs first also creates that cache.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.service.IReportService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportFilterService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportPreViewQueryService;

/**
 * Acts as its own IReportService, so getPlugin hands the services this form plugin itself.
 */
public class ReportPreViewServicePlugin extends AbstractBasePlugIn
    implements ReportManageConstants, FilterConstants, IReportService {

    private ReportPreViewQueryService rptPreViewQueryService;
    private ReportCacheService rptCacheService;
    private ReportFilterService rptFilterService;

    @Override
    public AbstractFormPlugin getPlugin() {
        return this;
    }

    @Override
    public ReportCacheService getRptCacheService() {
        // Built once per instance with 0L and this plugin; later calls return the same object.
        if (rptCacheService == null) {
            rptCacheService = new ReportCacheService(0l, this);
        }
        return rptCacheService;
    }

    public ReportPreViewQueryService getRptPreViewQueryService() {
        if (rptPreViewQueryService == null) {
            rptPreViewQueryService = new ReportPreViewQueryService(this, this.getRptCacheService(), this.getModel());
        }
        return rptPreViewQueryService;
    }

    public ReportFilterService getRptFilterService() {
        if (rptFilterService == null) {
            rptFilterService = new ReportFilterService(this, this.getRptCacheService(), this.getModel());
        }
        return rptFilterService;
    }

}
