/*
 * Column total settings form plugin; all behavior comes from the shared base.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.total;

public class ReportTotalColConfigPlugin extends ReportTotalConfigPlugin {

}
