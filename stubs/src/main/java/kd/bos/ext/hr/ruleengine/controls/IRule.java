// Stand-in for the host's kd.bos.ext.hr.ruleengine.controls.IRule.
package kd.bos.ext.hr.ruleengine.controls;

/**
 * A rule control of the rule engine.
 */
public interface IRule {
}
