package kd.hr.hrptmc.business.repdesign.info;

/**
 * The head of a report bill: what the report's edit dialog opens with.
 */
public class ReportBillHeadInfo {
}
