/*
 * Base class for report-design services. It holds the form plugin and shared cache service given
 * to its constructor and exposes both through the IReportService getters; subclasses use the
 * protected fields directly.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

public class ReportService implements ReportManageConstants, IReportService {

    protected AbstractFormPlugin plugin;

    protected ReportCacheService rptCacheService;

    public ReportService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        this.plugin = plugin;
        this.rptCacheService = rptCacheService;
    }

    @Override
    public ReportCacheService getRptCacheService() {
        return rptCacheService;
    }

    @Override
    public AbstractFormPlugin getPlugin() {
        return plugin;
    }
}
