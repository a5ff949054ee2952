/*
 * An interface with no members, so a type implementing it inherits nothing from it.
 */
package kd.hr.hrptmc.common.constant.repdesign.filter;

public interface FilterConstants {
}
