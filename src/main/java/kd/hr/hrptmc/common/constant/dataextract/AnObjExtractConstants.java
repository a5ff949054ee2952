package kd.hr.hrptmc.common.constant.dataextract;

/**
 * Constants of the data extraction of analysis objects.
 */
public interface AnObjExtractConstants {
}
