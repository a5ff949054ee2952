package kd.hr.hrptmc.common.model.preindex;

/**
 * A preset index with the dimension map that ties it to a report's dimensions.
 */
public class PresetIndexDimMapBo {
}
