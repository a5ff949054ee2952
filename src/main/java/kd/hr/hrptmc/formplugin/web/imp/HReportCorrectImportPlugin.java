/*
 * Drives the dialog that lists records already in the system and asks how to treat them.
 * afterCreateNewData fills the correctlist entry from the duplicateDataSet parameter and sets the
 * tips text. Clicking confirmbtn reads the chosen importtype and, if one is set, opens
 * hrptmc_configimporting with the incoming custom parameters plus that choice. Both steps log any
 * exception and show its message rather than throwing.
 */
package kd.hr.hrptmc.formplugin.web.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.util.HRImpDuplicateData;

public class HReportCorrectImportPlugin extends AbstractFormPlugin {

	private static final Log LOGGER = LogFactory.getLog(HReportCorrectImportPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 注册事件监听
		this.addClickListeners("confirmbtn");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		switch (((Control) evt.getSource()).getKey()) {
		// 确定
		case "confirmbtn":
			startImporting();
			break;
		default:
			break;
		}
	}

	/**
	 * 导入
	 * 
	 * @return 未选择处理方式时返回false
	 */
	private boolean startImporting() {
		try {
			// 获取所有参数
			IFormView view = this.getView();
			view.getFormShowParameter().getCustomParams();

			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId("hrptmc_configimporting");
			// InCurrentForm shows the importing page inside this form rather than in a new window.
			formShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);

			// The incoming parameters are forwarded, so the next page gets whatever this dialog
			// was opened with, with importtype and anObjIsTemplate set on top.
			Map<String, Object> params = view.getFormShowParameter().getCustomParams();
			String importType = (String) this.getModel().getValue("importtype");
			// Without a chosen handling mode the next form is not opened and the user stays on
			// this dialog.
			if (HRStringUtils.isEmpty(importType)) {
				this.getView().showErrorNotification(ResManager.loadKDString("请确认处理方式。",
						"HReportCorrectImportPlugin_3", "hrmp-hrptmc-formplugin"));
				return false;
			}
			params.put("importtype", importType);

			// 分析对象是否为模板
			params.put("anObjIsTemplate", view.getFormShowParameter().getCustomParam("anObjIsTemplate"));
			
			formShowParameter.setCustomParams(params);
			view.showForm(formShowParameter); // 导入处理页面
		} catch (Exception ex) {
			LOGGER.error(ex);
			this.getView().showErrorNotification(ex.getMessage());
		}
		return true;
	}

	@Override
	public void afterCreateNewData(EventObject e) {

		final IFormView view = this.getView();

		// 获取重复数据
		JSONArray duplicateDataSetArr = (JSONArray) view.getFormShowParameter().getCustomParam("duplicateDataSet");
		try {

			// Each array element is written back to JSON text and read as HRImpDuplicateData. A
			// missing duplicateDataSet fails here, and the catch below reports the exception.
			List<HRImpDuplicateData> dataList = duplicateDataSetArr.stream()
					.map(obj -> (HRImpDuplicateData) SerializationUtils
							.fromJsonString(((JSON) obj).toJSONString(), HRImpDuplicateData.class))
					.collect(Collectors.toList());

			// 创建新的行
			if (dataList.size() > 1) {
				// Only size-1 rows are added while the loop writes indices 0 to size-1, so the
				// loop relies on the entry already holding one row. With a single record no row is
				// added.
				this.getModel().batchCreateNewEntryRow("correctlist", dataList.size() - 1);
			}

			int i = 0;

			for (HRImpDuplicateData data : dataList) {
				this.getModel().setValue("originid", data.getId(), i);
				this.getModel().setValue("originumber", data.getNumber(), i);
				this.getModel().setValue("originame", data.getName(), i);
				this.getModel().setValue("correctfield", data.getDesc(), i);
				i++;
			}

			view.updateView("correctlist");

			// 设置文字提醒
			Label lab = (Label) this.getView().getControl("tips");
			String entityName = (String) view.getFormShowParameter().getCustomParam("entityName");
			// Locale.ROOT keeps the formatting independent of the server locale; the %1$s slot
			// takes the entityName parameter.
			String text = String.format(Locale.ROOT, ResManager.loadKDString("以下%1$s在系统中已存在，请确定重复数据的处理方式：",
					"HReportCorrectImportPlugin_2", "hrmp-hrptmc-formplugin"), entityName);
			lab.setText(text);
		} catch (Exception ex) {
			LOGGER.error(ex);
			view.showErrorNotification(ex.getMessage());
		}

	}

}
