// Stand-in for the HR base layer's kd.hr.hbp.formplugin.web.HRDataBaseList.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * The HR base layer's list plug-in, which the project's list plug-ins extend.
 */
public class HRDataBaseList extends AbstractListPlugin {
}
