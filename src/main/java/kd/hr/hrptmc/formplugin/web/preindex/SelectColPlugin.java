/*
 * Fills a selectable grid with the columns of an analysis object and returns the user's choice to
 * the calling view. Before binding, buildColInfo loads query fields (colfrom "20") and calculated
 * fields (colfrom "10") for the anObjId custom parameter into the "entryentity" grid. After
 * binding, selectRow pre-selects the rows whose colfrom and colnumber match the caller's selCols
 * parameter. Rows must exist before that selection runs, which is why the two steps are split
 * across beforeBindData and afterBindData. The rtnselcol operation copies the selected rows back
 * as maps and closes the view.
 */
package kd.hr.hrptmc.formplugin.web.preindex;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;

/**
 * 选择列插件
 **/
public class SelectColPlugin extends HRDynamicFormBasePlugin implements PresetIndexConstants {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		buildColInfo();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		selectRow();
	}

	/**
	 * Only the rtnselcol operation is handled. Each selected row becomes a map with colfrom,
	 * colname, colnumber and coltype, in grid selection order. With nothing selected, an empty
	 * list is still returned to the parent before closing.
	 */
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String opKey = evt.getOperateKey();
		if ("rtnselcol".equals(opKey)) {
			EntryGrid entryGrid = this.getControl("entryentity");
			int[] selectRows = entryGrid.getSelectRows();
			List<Map<String, Object>> selCos = Lists.newArrayListWithExpectedSize(selectRows.length);
			for (int i = 0; i < selectRows.length; i++) {
				Map<String, Object> selCol = new HashMap<>(4);
				selCol.put("colfrom", this.getModel().getValue("colfrom", selectRows[i]));
				selCol.put("colname", this.getModel().getValue("colname", selectRows[i]));
				selCol.put("colnumber", this.getModel().getValue("colnumber", selectRows[i]));
				selCol.put("coltype", this.getModel().getValue("coltype", selectRows[i]));
				selCos.add(selCol);
			}
			this.getView().returnDataToParent(selCos);
			this.getView().close();
		}
	}

	/**
	 * Without anObjId the method returns before clearing, so whatever the entry already holds
	 * stays. Otherwise the entry is cleared first so that rebinding does not duplicate rows.
	 */
	private void buildColInfo() {
		Object anObjId = this.getView().getFormShowParameter().getCustomParam("anObjId");
		if (null == anObjId) {
			return;
		}
		DynamicObjectCollection colInfos = (DynamicObjectCollection)this.getModel().getEntryEntity("entryentity");
		colInfos.clear();
		HRBaseServiceHelper qryHelper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
		QFilter idFilter = new QFilter("anobj", "=", anObjId);
		// Value types listed in TARGET_VALUE_TYPE are left out of the selectable columns.
		QFilter valTypeFilter = new QFilter("valuetype", "not in", TARGET_VALUE_TYPE);
		QFilter[] qFilters = {idFilter, valTypeFilter};
		DynamicObject[] qryCols = qryHelper.query("fieldname,fieldpath,valuetype,complextype", qFilters);
		for (DynamicObject  qryCol: qryCols) {
			DynamicObject colInfo = new DynamicObject(colInfos.getDynamicObjectType());
			colInfo.set("colfrom", "20");
			colInfo.set("colnumber", qryCol.get("fieldpath"));
			colInfo.set("colname", qryCol.get("fieldname"));
			String complexType = qryCol.getString("complextype");
			// For admin-org and base-data fields the complex type replaces the value type as
			// coltype, so the caller can tell these reference fields apart from plain values.
			if (FieldComplexType.ADMIN_ORG.getValue().equals(complexType) || FieldComplexType.BASE_DATA.getValue().equals(complexType)) {
				colInfo.set("coltype", complexType);
			} else {
				colInfo.set("coltype", qryCol.get("valuetype"));
			}

			colInfos.add(colInfo);
		}

		HRBaseServiceHelper calHelper = new HRBaseServiceHelper("hrptmc_calculatefield");
		// The same filters are reused, so calculated fields are also limited to this analysis
		// object and also drop the excluded value types.
		DynamicObject[] calCols = calHelper.query("number,name,valuetype", qFilters);
		for (DynamicObject calCol : calCols) {
			DynamicObject colInfo = new DynamicObject(colInfos.getDynamicObjectType());
			colInfo.set("colfrom", "10");
			colInfo.set("colnumber", calCol.get("number"));
			colInfo.set("colname", calCol.get("name"));
			colInfo.set("coltype", calCol.get("valuetype"));
			colInfos.add(colInfo);
		}

		// The model caches are refreshed before the grid view is updated, so the rebuilt rows are
		// what gets rendered.
		this.getModel().updateCache();
		this.getModel().updateEntryCache(colInfos);
		this.getView().updateView("entryentity");
	}

	private void selectRow() {
		List<Map<String, String>> selCols = (List<Map<String, String>>)this.getView().getFormShowParameter().getCustomParam("selCols");
		DynamicObjectCollection colInfos = (DynamicObjectCollection)this.getModel().getEntryEntity("entryentity");
		if (CollectionUtils.isEmpty(selCols) || CollectionUtils.isEmpty(colInfos)) {
			return;
		}

		// Holds the grid row indices of the selCols entries that have a matching row, in order.
		int[] selIdxS = new int[selCols.size()];
		int count = 0;
		// For each requested column, the first grid row with the same colfrom and colnumber is
		// recorded, and unmatched requests are skipped. For example, three requests where the
		// first matches row 4, the second matches nothing and the third matches row 0 give selIdxS
		// {4, 0, 0}, and count ends at 2.
		for (int i = 0; i < selCols.size(); i++) {
			Map<String, String> selCol = selCols.get(i);
			String selColFrom = selCol.get("colfrom");
			String selColNumber = selCol.get("colnumber");
			for (int j = 0; j < colInfos.size(); j++) {
				String colFrom = colInfos.get(j).getString("colfrom");
				String colNumber = colInfos.get(j).getString("colnumber");
				if (StringUtils.equals(selColFrom, colFrom) && StringUtils.equals(selColNumber, colNumber)) {
					selIdxS[count++] = j;
					break;
				}
			}
		}

		// Trimming to count drops the unused tail, so in the example above the array becomes {4,
		// 0}.
		selIdxS = Arrays.copyOf(selIdxS, count);
		if (selIdxS.length > 0) {
			EntryGrid grid = this.getControl("entryentity");
			// The first matched row becomes the focused row of the selection.
			grid.selectRows(selIdxS, selIdxS[0]);
		}
	}
}
