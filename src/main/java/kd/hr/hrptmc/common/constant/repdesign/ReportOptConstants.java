package kd.hr.hrptmc.common.constant.repdesign;

/**
 * Constants of the report designer's custom control events.
 */
public interface ReportOptConstants {
}
