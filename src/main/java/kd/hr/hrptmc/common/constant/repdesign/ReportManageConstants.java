package kd.hr.hrptmc.common.constant.repdesign;

/**
 * Constants of report management.
 */
public interface ReportManageConstants {
}
