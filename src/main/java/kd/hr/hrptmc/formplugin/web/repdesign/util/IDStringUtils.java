package kd.hr.hrptmc.formplugin.web.repdesign.util;

/**
 * Id checks of the report pages: the rule engine's id utilities under the name the report files use.
 */
public class IDStringUtils extends kd.bos.ext.hr.ruleengine.utils.IDStringUtils {
}
