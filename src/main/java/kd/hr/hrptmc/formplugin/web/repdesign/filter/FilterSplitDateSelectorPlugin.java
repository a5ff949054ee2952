/*
 * Shows a dialog that lists a fixed set of date-split types in an entry grid and preselects the
 * types already split off the date field named by the "fieldAlias" show parameter. On OK it sends
 * the chosen type keys back to the parent. afterCreateNewData fills the grid rows, and
 * afterBindData reads the serialized report config from the show parameters and selects the
 * matching rows. click checks the same config again and refuses to close while a deselected type
 * is still used by a row dimension, a column or a quick filter. It shows one message as a tip, or
 * several messages in a combined box.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.filter;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;

public class FilterSplitDateSelectorPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener {

	public static final String ENTRY_ENTITY = "entryentity";
	private static final String BTN_OK = "btnok";
	/**
	 * Column holding each row's split-type key; on OK these values are collected and compared with
	 * getSplitDateType().getKey() of the split dimensions.
	 */
	private static final String KEY_ID = "key";
	private static final String NAME = "name";
	private static final String VALUE = "value";

	@Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
        final AbstractGrid grid = (AbstractGrid) this.getControl(ENTRY_ENTITY);
        grid.addRowClickListener(this);
    }

	@Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if (BTN_OK.equalsIgnoreCase(control.getKey())) {
        	IFormView view = this.getView();
        	AbstractGrid grid = (AbstractGrid) view.getControl(ENTRY_ENTITY);
            // Selected rows come back as entry indices, and each index is read back through the
            // key column. An empty selection leaves paras empty, so every split dimension of this
            // field counts as removed.
            int[] selectedRows = grid.getEntryState().getSelectedRows();
            List<String> paras = Lists.newArrayListWithCapacity(selectedRows.length);
            for (int selectedRow : selectedRows) {
				String value = (String) this.getModel().getValue(KEY_ID,selectedRow);
				paras.add(value);
			}
			//校验如果取消了某个日期类型，而这个日期类型有被维度/指标/快速过滤引用到，则提示保存失败
			String fieldAlias = (String) this.getView().getFormShowParameter().getCustomParam("fieldAlias");
			String reportManageStr = (String) this.getView().getFormShowParameter().getCustomParam("reportManageConfigInfo");
			ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(reportManageStr,ReportManageConfigInfo.class);
			// Keeps only dimensions split off this date field: their split origin path equals
			// fieldAlias and they are flagged as split sub-dimensions.
			List<DimensionFieldInfo> splitSubList = reportManageConfigInfo.getAssignObj().getDimensionList().stream().filter(dy -> fieldAlias.equals(dy.getSplitDateOriFieldPath()) && dy.getSplitDateSub()).collect(Collectors.toList());
			// Drops the types still selected, leaving only the ones the user unticked; e.g. if
			// year and month were split and only year stays ticked, only the month dimension
			// remains.
			splitSubList.removeIf(dy -> paras.contains(dy.getSplitDateType().getKey()));
			// Keyed by the removed dimension's field path so the later checks can look up
			// references by path; Collectors.toMap throws IllegalStateException if two removed
			// dimensions share a path.
			Map<String,SplitDateTypeEnum> deleteSplitKey = splitSubList.stream().collect(Collectors.toMap(AnObjFieldInfo::getFieldPath, DimensionFieldInfo::getSplitDateType));
			List<String> finalMsg = new ArrayList<>(10);
			//检查维度
			List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
			if(!CollectionUtils.isEmpty(rows)){
				for (RowFieldInfo row : rows) {
					// A row's group field that points at a removed split dimension blocks saving.
					if(deleteSplitKey.containsKey(row.getGroupName().getFieldPath())){
						finalMsg.add(String.format(Locale.ROOT,ResManager.loadKDString("%s已被报表配置引用，禁止保存。","FilterSplitDateSelectorPlugin_0","hrmp-hrptmc-formplugin"),deleteSplitKey.get(row.getGroupName().getFieldPath()).getName()));
					}
					// Merged rows carry nested child fields, so these are walked recursively with
					// the same check.
					if (row._isMerge()){
						FieldInfoUtil.recursive(row._getChildFields(),childField ->{
							if(deleteSplitKey.containsKey(childField.getFieldPath())){
								finalMsg.add(String.format(Locale.ROOT,ResManager.loadKDString("%s已被报表配置引用，禁止保存。","FilterSplitDateSelectorPlugin_0","hrmp-hrptmc-formplugin"),deleteSplitKey.get(childField.getFieldPath()).getName()));
							}
						});
					}
				}
			}
			//检查指标
			List<FieldInfo> columns = reportManageConfigInfo.getColumns();
			if(!CollectionUtils.isEmpty(columns)){
				for (FieldInfo field : columns) {
					if(deleteSplitKey.containsKey(field.getFieldPath())){
						String msg = ResManager.loadKDString("%s已被报表配置引用，禁止保存。","FilterSplitDateSelectorPlugin_0","hrmp-hrptmc-formplugin");
						finalMsg.add(String.format(Locale.ROOT,msg,deleteSplitKey.get(field.getFieldPath()).getName()));
					}
				}
			}
			//检查快速过滤引用
			List<FilterBo> filterList = reportManageConfigInfo.getFilter();
			if(!CollectionUtils.isEmpty(filterList)){
				for (FilterBo field : filterList) {
					if(deleteSplitKey.containsKey(field.getFieldPath())){
						String msg = ResManager.loadKDString("%s已被报表配置引用，禁止保存。","FilterSplitDateSelectorPlugin_0","hrmp-hrptmc-formplugin");
						finalMsg.add(String.format(Locale.ROOT,msg,deleteSplitKey.get(field.getFieldPath()).getName()));
					}
				}
			}
			// Messages from all three checks are collected first; one message shows as a tip,
			// several are joined with CRLF in a single box, and either way the method returns
			// without sending data or closing.
			if (!CollectionUtils.isEmpty(finalMsg)){
				if(finalMsg.size() == 1){
					this.getView().showTipNotification(finalMsg.get(0));
				} else {
					String msg = ResManager.loadKDString("操作失败","FilterSplitDateSelectorPlugin_1","hrmp-hrptmc-formplugin");
					this.getView().showConfirm(msg, String.join("\r\n",finalMsg),MessageBoxOptions.OK, null, null);
				}
				return;
			}
			// Reached only when nothing references a removed type.
			this.returnData(paras);
        }
    }

	@Override
	public void afterCreateNewData(EventObject eo) {
		// The grid position of each row added below is the index that afterBindData passes to
		// selectRows, taken from SplitDateTypeEnum.getIndex, so the order here has to match those
		// indices.
		AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
		TableValueSetter tvs = new TableValueSetter();
		tvs.addField(KEY_ID);
		tvs.addField(NAME);
		tvs.addField(VALUE);

		tvs.addRow(SplitDateTypeEnum.SN_YEAR.getKey(), SplitDateTypeEnum.SN_YEAR.getName(), SplitDateTypeEnum.SN_YEAR.getValue());
		tvs.addRow(SplitDateTypeEnum.FN_YEAR.getKey(), SplitDateTypeEnum.FN_YEAR.getName(), SplitDateTypeEnum.FN_YEAR.getValue());
		tvs.addRow(SplitDateTypeEnum.SN_QUARTER.getKey(), SplitDateTypeEnum.SN_QUARTER.getName(), SplitDateTypeEnum.SN_QUARTER.getValue());
		tvs.addRow(SplitDateTypeEnum.FN_QUARTER.getKey(), SplitDateTypeEnum.FN_QUARTER.getName(), SplitDateTypeEnum.FN_QUARTER.getValue());
		tvs.addRow(SplitDateTypeEnum.SN_YEAR_QUARTER.getKey(), SplitDateTypeEnum.SN_YEAR_QUARTER.getName(), SplitDateTypeEnum.SN_YEAR_QUARTER.getValue());
		tvs.addRow(SplitDateTypeEnum.FN_YEAR_QUARTER.getKey(), SplitDateTypeEnum.FN_YEAR_QUARTER.getName(), SplitDateTypeEnum.FN_YEAR_QUARTER.getValue());
		tvs.addRow(SplitDateTypeEnum.SN_MONTH.getKey(), SplitDateTypeEnum.SN_MONTH.getName(), SplitDateTypeEnum.SN_MONTH.getValue());
		tvs.addRow(SplitDateTypeEnum.FN_MONTH.getKey(), SplitDateTypeEnum.FN_MONTH.getName(), SplitDateTypeEnum.FN_MONTH.getValue());
		tvs.addRow(SplitDateTypeEnum.SN_YEAR_MONTH.getKey(), SplitDateTypeEnum.SN_YEAR_MONTH.getName(), SplitDateTypeEnum.SN_YEAR_MONTH.getValue());
		tvs.addRow(SplitDateTypeEnum.FN_YEAR_MONTH.getKey(), SplitDateTypeEnum.FN_YEAR_MONTH.getName(), SplitDateTypeEnum.FN_YEAR_MONTH.getValue());
		tvs.addRow(SplitDateTypeEnum.SN_DAY.getKey(), SplitDateTypeEnum.SN_DAY.getName(), SplitDateTypeEnum.SN_DAY.getValue());
		tvs.addRow(SplitDateTypeEnum.FN_DAY.getKey(), SplitDateTypeEnum.FN_DAY.getName(), SplitDateTypeEnum.FN_DAY.getValue());
		tvs.addRow(SplitDateTypeEnum.FN_YEAR_MONTH_DAY.getKey(), SplitDateTypeEnum.FN_YEAR_MONTH_DAY.getName(),SplitDateTypeEnum.FN_YEAR_MONTH_DAY.getValue());

		// The rows are created in one batch between beginInit and endInit, so they load as the
		// form's initial entry data.
		dataModel.beginInit();
		dataModel.batchCreateNewEntryRow(ENTRY_ENTITY, tvs);
		dataModel.endInit();
	}

	@Override
	public void afterBindData(EventObject eventObject) {
		super.afterBindData(eventObject);
		String reportManageStr = (String) this.getView().getFormShowParameter().getCustomParam("reportManageConfigInfo");
		ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(reportManageStr,ReportManageConfigInfo.class);
		List<DimensionFieldInfo> dimensionList = reportManageConfigInfo.getAssignObj().getDimensionList();
		String fieldAlias = (String) this.getView().getFormShowParameter().getCustomParam("fieldAlias");
		// Split dimensions have an alias made of the origin field alias, a "!", then the
		// split-type key. Only dimensions whose text before the last "!" equals fieldAlias are
		// kept.
		List<DimensionFieldInfo> collect = dimensionList.stream().filter(info->info.getSplitDateSub())
				// 过滤出fieldAlias和 info.getFieldAlias()从第一个字符到最后一个"!"符之间的子字符串 相等的info
				.filter(info-> HRStringUtils.equals(info.getFieldAlias().substring(0,info.getFieldAlias().lastIndexOf("!")),fieldAlias)).collect(Collectors.toList());
		// Takes the text after the last "!" as the type key; e.g. an alias "f!k" with fieldAlias
		// "f" yields key "k".
		List<String> keys = collect.stream().map(fieldInfo -> fieldInfo.getFieldAlias().substring(fieldInfo.getFieldAlias().lastIndexOf("!") + 1)).collect(Collectors.toList());
		List<Integer> selectRows = Lists.newArrayListWithCapacity(keys.size());
		for (String key : keys) {
			selectRows.add(SplitDateTypeEnum.getIndex(key));
		}
		int[] ints = selectRows.stream().mapToInt(Integer::intValue).toArray();
		EntryGrid entryGrid = (EntryGrid) this.getControl(ENTRY_ENTITY);
		// Refreshes the grid so the rows from afterCreateNewData are on the client before
		// selectRows marks them.
		this.getView().updateView(ENTRY_ENTITY);
		entryGrid.selectRows(ints, 0);
	}

	/**
	 * Sends fieldAlias together with the keys so the parent knows which date field the selection
	 * belongs to, then closes the dialog.
	 */
	private void returnData(List<String> paras) {
		IFormView view = this.getView();
		String fieldAlias = (String) view.getFormShowParameter().getCustomParam("fieldAlias");
		Map<String, Object> para = new HashMap<>(16);
		para.put("fieldAlias", fieldAlias);
		para.put("paras", paras);
		this.getView().returnDataToParent(para);
		this.getView().close();
	}
    
}
