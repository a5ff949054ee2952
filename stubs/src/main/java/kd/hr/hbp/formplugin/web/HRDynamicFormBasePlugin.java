// Stand-in for the HR base layer's kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The HR base layer's plug-in of a form that edits no stored record.
 */
public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
