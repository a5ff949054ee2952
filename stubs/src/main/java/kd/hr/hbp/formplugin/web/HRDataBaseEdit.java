// Stand-in for the HR base layer's kd.hr.hbp.formplugin.web.HRDataBaseEdit.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * The HR base layer's edit plug-in, which the project's edit plug-ins extend.
 */
public class HRDataBaseEdit extends AbstractBillPlugIn {
}
