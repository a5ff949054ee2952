package kd.hr.hrptmc.common.constant.calfield;

/**
 * Constants of the calculated field pages.
 */
public interface CalculateFieldConstants {
}
