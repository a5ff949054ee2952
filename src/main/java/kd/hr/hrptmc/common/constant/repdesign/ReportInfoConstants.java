package kd.hr.hrptmc.common.constant.repdesign;

/**
 * Keys of the report data the client receives.
 */
public interface ReportInfoConstants {
}
