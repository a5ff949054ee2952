package kd.hr.hrptmc.common.constant.anobj;

/**
 * Constants of the group fields of analysis objects.
 */
public interface AnObjGroupFieldConstants {
}
