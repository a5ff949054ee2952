/*
 * Drives the three-tab wizard defineobj → definefield → filterdata: it finds the neighbouring tab,
 * switches the footer buttons for each step, trims the side bar to the current position, and sends
 * command maps to front-end custom controls through setData. Each command map carries a timestamp
 * or a random UUID, so successive sends of the same command usually carry different data.
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.formplugin.web.anobj.AnalyseObjectCommonEdit;

public class AnObjFormProcessor extends AnObjCommonProcessor {

	private static final Log LOGGER = LogFactory.getLog(AnObjFormProcessor.class);

	public AnObjFormProcessor(AnalyseObjectCommonEdit plugin) {
		super(plugin);
	}

	/**
	 * 给自定义控件发送flag，激活按钮时调用
	 *
	 * @param operationKey 操作的按钮标识
	 */
	public void sendFlagForGetAllData(String operationKey, String nextTab) {
		// The map defaults to operate "nextStep" with a Date. "previewdata" switches it to
		// "dataPreview" with a millisecond time, and "save" switches it to "save". Only when
		// neither key matches does a next tab of "filterdata" set the millisecond time; the
		// operation key always takes precedence over nextTab.
		CustomControl customcontrol =
				(CustomControl) getView().getControl("customcontrolap");
		Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
		dataMap.put("method", "getAllData");
		dataMap.put("operate", "nextStep");
		dataMap.put("time", new Date());
		if (HRStringUtils.equals(operationKey, "previewdata")) {
			// 预览数据
			dataMap.put("operate", "dataPreview");
			dataMap.put("time", System.currentTimeMillis());
		} else if (HRStringUtils.equals(operationKey, "save")) {
			// 保存
			dataMap.put("operate", "save");
		} else if (HRStringUtils.equals(nextTab, "filterdata")) {
			// 下一步
			dataMap.put("operate", "nextStep");
			dataMap.put("time", System.currentTimeMillis());
		}
		//页面交互，等待500ms
		try {
			// The current thread blocks for half a second before sending; an interrupt is only
			// logged and the data is still sent.
			Thread.sleep(500L);
		} catch (InterruptedException ex) {
			LOGGER.error(ex);
		}
		customcontrol.setData(dataMap);
	}

	/**
	 * 给自定义控件发送flag，从第一步切到第二步时调用
	 */
	public void sendFlagForToStep2() {
		CustomControl customcontrol =
				(CustomControl) getView().getControl("customcontrolap");
		Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
		dataMap.put("method", "toStep2");
		dataMap.put("uuid", UUID.randomUUID());
		customcontrol.setData(dataMap);
	}

	/**
	 * 获取所有子页签中下一个子页签
	 *
	 * @param tab 当前页签
	 * @return 下一个子页签的标识
	 */
	public String getNextTab(Tab tab) {
		// Returns the key after the current tab, or null when the current tab is last or not
		// found. Example: with items defineobj, definefield, filterdata and current definefield,
		// the result is filterdata.
		String currentTab = tab.getCurrentTab();
		List<Control> items = tab.getItems();
		String nextTab = null;
		boolean foundCurrent = false;
		for (Control item : items) {
			if (foundCurrent) {
				nextTab = item.getKey();
				break;
			}
			if (HRStringUtils.equals(currentTab, item.getKey())) {
				foundCurrent = true;
			}
		}
		return nextTab;
	}

	/**
	 * 获取所有子页签中上一个子页签
	 *
	 * @param tab 当前页签
	 * @return 上一个子页签的标识
	 */
	public String getLastTab(Tab tab) {
		// The tab list must be non-empty. Null means the current tab is the first one; if the
		// current key is never found, the last item's key is returned. Example: current filterdata
		// yields definefield.
		String currentTab = tab.getCurrentTab();
		List<Control> items = tab.getItems();
		String lastTab = items.get(0).getKey();
		if (HRStringUtils.equals(lastTab, currentTab)) {
			return null;
		}
		for (int i = 1; i < items.size(); i++) {
			if (HRStringUtils.equals(currentTab, items.get(i).getKey())) {
				return lastTab;
			}
			lastTab = items.get(i).getKey();
		}
		return lastTab;
	}

	/**
	 * 设置底部按钮的显示与隐藏
	 */
	public void setVisibleForBtn(String tab, IFormView view) {
		// Any other tab key leaves the buttons as they are; step two is the only step that shows
		// all four buttons.
		if (HRStringUtils.equals(tab, "defineobj")) {
			// 第一步
			view.setVisible(Boolean.TRUE, "nextstepbtn");
			view.setVisible(Boolean.FALSE, "laststepbtn", "previewbtn", "bar_save");
		} else if (HRStringUtils.equals(tab, "definefield")) {
			// 第二步
			view.setVisible(Boolean.TRUE, "laststepbtn", "nextstepbtn", "previewbtn", "bar_save");
		} else if (HRStringUtils.equals(tab, "filterdata")) {
			// 第三步
			view.setVisible(Boolean.TRUE, "laststepbtn", "bar_save");
			view.setVisible(Boolean.FALSE, "previewbtn", "nextstepbtn");
		}
	}

	/**
	 * 获取sidebar值
	 */
	public List<AnObjSideBar> getFrontSideBar(IFormView view) {
		// "currentBarIndex" must hold an integer string, or parseInt throws. It is 1-based; after
		// the decrement the bars from the start through that position are returned. Example: "2"
		// gives the first two bars. A value of "0" or one beyond the list returns every bar. The
		// index comes from this processor's view, while the bars come from the view argument.
		List<AnObjSideBar> result = Lists.newArrayListWithCapacity(10);
		String currentIndexStr = getView().getPageCache().get("currentBarIndex");
		int index = Integer.parseInt(currentIndexStr);
		index--;
		String sideBarStr = view.getPageCache().get("sideBar");
		List<AnObjSideBar> anObjSideBars =
				SerializationUtils.fromJsonStringToList(sideBarStr, AnObjSideBar.class);
		int sideBarIndex = 0;
		for (AnObjSideBar side : anObjSideBars) {
			result.add(side);
			if (index == sideBarIndex) {
				break;
			}
			sideBarIndex++;
		}
		return result;
	}

	/**
	 * Tells the data-filter control to clear its table; the timestamp makes repeated requests
	 * differ.
	 */
	public void clearDataFilterTable() {
		CustomControl dataFilterControl =
				(CustomControl) getView().getControl("anobjdatafiltercontrol");
		Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
		dataMap.put("eventKey", "confirmDeleteDataFilter");
		dataMap.put("date", System.currentTimeMillis());
		dataFilterControl.setData(dataMap);
	}

	/**
	 * Same clearing command, sent to the group-field control with its own event key.
	 */
	public void clearGroupFieldTable() {
		CustomControl dataFilterControl =
				(CustomControl) getView().getControl("groupfieldcontrol");
		Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
		dataMap.put("eventKey", "confirmDeleteGroupField");
		dataMap.put("date", System.currentTimeMillis());
		dataFilterControl.setData(dataMap);
	}
}
