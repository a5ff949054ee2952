package kd.hr.hrptmc.common.constant.anobj;

/**
 * Constants of the permission-data rules of analysis objects.
 */
public interface AnObjPermRuleConstants {
}
