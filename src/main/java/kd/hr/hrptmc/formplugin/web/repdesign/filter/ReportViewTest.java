/*
 * Edit form plugin that sets the page cache entry "openPageQueryData" to "true" before data
 * binding.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.filter;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class ReportViewTest extends HRDataBaseEdit {

	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		this.getView().getPageCache().put("openPageQueryData", "true");
	}
}
