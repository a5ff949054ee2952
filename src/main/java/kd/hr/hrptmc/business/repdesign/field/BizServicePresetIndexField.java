package kd.hr.hrptmc.business.repdesign.field;

/**
 * A preset index computed by a business service.
 */
public class BizServicePresetIndexField extends PresetIndexField {

}
