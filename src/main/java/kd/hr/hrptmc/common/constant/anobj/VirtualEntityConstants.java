package kd.hr.hrptmc.common.constant.anobj;

/**
 * Constants of virtual entities.
 */
public interface VirtualEntityConstants {
}
