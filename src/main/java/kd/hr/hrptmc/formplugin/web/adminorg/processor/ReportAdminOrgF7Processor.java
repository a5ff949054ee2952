/*
 * Structure-project processor for report organization pickers whose config filter is always "1 =
 * 1", adding no restriction.
 */
package kd.hr.hrptmc.formplugin.web.adminorg.processor;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.org.structproject.imp.AdminOrgSpProcessor;

/**
 * 分析报表行政组织使用
 */
public class ReportAdminOrgF7Processor extends AdminOrgSpProcessor {
    public QFilter getStructProjectFilterFromConfigFilter() {
        // 不限制
        return QFilter.of("1 = 1");
    }
}
