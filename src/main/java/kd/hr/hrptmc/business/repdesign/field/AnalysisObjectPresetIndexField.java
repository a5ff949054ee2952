package kd.hr.hrptmc.business.repdesign.field;

/**
 * A preset index computed from another analysis object.
 */
public class AnalysisObjectPresetIndexField extends PresetIndexField {

}
