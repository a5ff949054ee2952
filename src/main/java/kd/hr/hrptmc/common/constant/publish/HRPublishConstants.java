package kd.hr.hrptmc.common.constant.publish;

/**
 * Constants of publishing a report to a menu or the report center.
 */
public interface HRPublishConstants {
}
