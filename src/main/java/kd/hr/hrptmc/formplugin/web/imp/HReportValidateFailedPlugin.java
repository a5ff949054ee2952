/*
 * Shows the outcome of a failed import validation. Before binding, it fills three count labels
 * from the "validateInfo" custom parameter and rebuilds the "entryentity" grid from the stored
 * import log, with one row for each sheet kind that has data. The grid and the OK button both read
 * the same "bos_importlog" record, found by a key built from the "formId" and "vid" custom
 * parameters. OK walks the log's "info" object and starts a download for each error file, or shows
 * a notice when a logger has none. Cancel reopens the "hrptmc_configimportstart" form in place,
 * passing on the same "formId" and "entityName" parameters.
 */
package kd.hr.hrptmc.formplugin.web.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.impt.ImportDataTask;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

public class HReportValidateFailedPlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(HReportValidateFailedPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click() is never called for the two buttons.
        this.addClickListeners(new String[]{"btnok", "btncancel"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // "btnok" downloads error details, and "btncancel" does not just close the form: it
        // returns to the import start form.
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            this.detailClick();
        } else if ("btncancel".equals(((Control) evt.getSource()).getKey())) {
            this.importConfigFile();
        }

    }

    private void importConfigFile() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_configimportstart");
        // InCurrentForm shows the start form inside this form rather than as a separate window.
        showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        Map<String, Object> customParams = showParameter.getCustomParams();
        // Both parameters are forwarded so the start form opens for the same menu form and entity;
        // a parameter that is absent is passed on as null.
        String menuFormId =(String) this.getView().getFormShowParameter().getCustomParam("formId");
        customParams.put("formId",menuFormId);
        String menuEntityName =(String) this.getView().getFormShowParameter().getCustomParam("entityName");
        customParams.put("entityName",menuEntityName);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        JSONObject validateInfo = (JSONObject) this.getView().getFormShowParameter().getCustomParam("validateInfo");
        // With no validateInfo, or an empty one, the labels keep their designed text and the grid
        // is not filled; a missing count key reads as 0.
        if (validateInfo != null && !validateInfo.isEmpty()) {
            Label totalLabel = (Label) this.getControl("totalcount");
            Label successLabel = (Label) this.getControl("succcount");
            Label failLabel = (Label) this.getControl("failcount");
            totalLabel.setText(validateInfo.getIntValue("total") + "");
            successLabel.setText(validateInfo.getIntValue("succeed") + "");
            failLabel.setText(validateInfo.getIntValue("failed") + "");
            this.showEntry();
        }
    }

    private void showEntry() {
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        String viewId = (String) this.getView().getFormShowParameter().getCustomParam("vid");
        // The log record's billno is the import task cache key for this form and view, so the
        // lookup finds the log of this import; queryOne yields null when nothing matches.
        DynamicObject taskData = QueryServiceHelper.queryOne("bos_importlog", "data",
          new QFilter[]{new QFilter("billno", "=", ImportDataTask.getCacheKey(entityId, viewId))});
        if (taskData != null) {
            String jsonData = taskData.getString("data");
            if (!StringUtils.isBlank(jsonData)) {
                JSONObject data = JSON.parseObject(jsonData);

                IDataModel model = this.getModel();
                // Rows are rebuilt between beginInit and endInit, then updateView pushes the
                // finished grid to the client.
                model.beginInit();
                // Old rows are removed first so that index 0 is the first appended row, which
                // keeps addEntryRow's index rule.
                model.deleteEntryData("entryentity");
                // rowIndex advances only when a row is added, so absent sheets leave no gaps: with
                // only BUSISERVICE and REPORTMANAGE present, they land at rows 0 and 1.
                int rowIndex = 0;

                JSONObject rowAB = data.getJSONObject(HREXPImpEnum.ANALYSEOBJECT.getNumber());
                if (rowAB != null && !rowAB.isEmpty()) {
                    this.addEntryRow(model, rowAB, HREXPImpEnum.ANALYSEOBJECT, rowIndex);
                    rowIndex++;
                }
                JSONObject rowBS = data.getJSONObject(HREXPImpEnum.BUSISERVICE.getNumber());
                if (rowBS != null && !rowBS.isEmpty()) {
                    this.addEntryRow(model, rowBS, HREXPImpEnum.BUSISERVICE, rowIndex);
                    rowIndex++;
                }
                JSONObject rowPreIndex = data.getJSONObject(HREXPImpEnum.PREINDEX.getNumber());
                if (rowPreIndex != null && !rowPreIndex.isEmpty()) {
                    this.addEntryRow(model, rowPreIndex, HREXPImpEnum.PREINDEX, rowIndex);
                    rowIndex++;
                }
                JSONObject rowRM = data.getJSONObject(HREXPImpEnum.REPORTMANAGE.getNumber());
                if (rowRM != null && !rowRM.isEmpty()) {
                    // As the last sheet kind, this one needs no further increment.
                    this.addEntryRow(model, rowRM, HREXPImpEnum.REPORTMANAGE, rowIndex);
                }
                model.endInit();
                this.getView().updateView("entryentity");
            }
        }
    }

    /**
     * createNewEntryRow appends a row while values are written at rowIndex. Both stay aligned only
     * if the caller's counter equals the number of rows appended since the entry was cleared.
     */
    private void addEntryRow(IDataModel model, JSONObject row, HREXPImpEnum sheetEnum, int rowIndex) {
        model.createNewEntryRow("entryentity");
        String desc = sheetEnum.getName().getDescription();
        // Only the text before the first '#' is kept; a description without '#' is used whole, and
        // a null one becomes empty.
        String text = (desc == null ? "" : desc.split("#")[0]);
        model.setValue("sheetname", text, rowIndex);
        // Missing "sheetTotal" or "sheetFailed" keys give 0.
        model.setValue("sheettotalrow", row.getIntValue("sheetTotal"), rowIndex);
        model.setValue("sheetfailrow", row.getIntValue("sheetFailed"), rowIndex);
    }

    private void detailClick() {
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        String viewId = (String) this.getView().getFormShowParameter().getCustomParam("vid");
        DynamicObject taskData = QueryServiceHelper.queryOne("bos_importlog", "data",
          new QFilter[]{new QFilter("billno", "=", ImportDataTask.getCacheKey(entityId, viewId))});
        String jsonData;
        // jsonData is assigned inside the condition so it is read only when a record exists; a
        // missing record or blank data produces the "log data does not exist" error.
        if (taskData != null && !StringUtils.isBlank(jsonData = taskData.getString("data"))) {
            JSONObject data = JSON.parseObject(jsonData);
            // Any exception while reading "info" or converting its entries is reported as a
            // message about an old log format. Examples are a missing "info" key, which leaves
            // info null, or an entry that is not a JSON object.
            try {
                JSONObject info = data.getJSONObject("info");
                // Each value of "info" is one import logger, and each one with an error file adds
                // its own download action.
                for (Object obj : info.values()) {
                    this.downloadDetail(obj);
                }
            } catch (Exception e) {
                this.getView().showMessage(ResManager.loadKDString("提取下载地址失败。可能是因为日志格式太旧，请手动从日志中提取地址并在地址栏下载。",
                  "HReportImportingPlugin_2", "hrmp-hrptmc-formplugin"));
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("日志数据不存在。",
              "HReportImportingPlugin_3", "hrmp-hrptmc-formplugin"));
        }
    }

    private void downloadDetail(Object obj) {
        // The JSONObject is turned back into a string and parsed again to bind its keys to
        // ImportLogger's fields.
        ImportLogger logger = JSONObject.parseObject(((JSONObject) obj).toJSONString(), ImportLogger.class);
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        if (StringUtils.isNotBlank(logger.getErrFile())) {
            // "&a=t" is appended to the error file address as it is, and the client "download"
            // action fetches it.
            proxy.addAction("download", logger.getErrFile() + "&a=t");
        } else {
            this.detailClickErrorShow(logger);
        }
    }

    private void detailClickErrorShow(ImportLogger logger) {
        // A logger that counts failures but has no error file yet gets a "try again later" notice;
        // otherwise its toString text is shown, but only when it is not blank.
        if (logger.getFailed() > 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("请稍后再试",
              "HReportImportingPlugin_4", "hrmp-hrptmc-formplugin"));
        } else {
            String msg = logger.toString().trim();
            if (!msg.isEmpty()) {
                this.getView().showErrorNotification(msg);
            }
        }
    }
}
