/*
 * Runs the import start page: it takes an uploaded Excel file, pre-checks it, and then opens the
 * next import form in place of this one. upload() accepts either a local file, which is copied to
 * a server temp file, or a file picked from personal documents. It stores the URLs in the model
 * and calls startImport at once. startImport has parseExcel read every sheet through a pre-import
 * handler, which fills the shared importLoggerMap and a list of imported number/name records. If
 * any row failed, the validate-fail form is shown. Otherwise the records are checked against
 * existing data, and either the configimporting or the correctimport form opens, carrying the file
 * URLs and the launching parameters.
 */
package kd.hr.hrptmc.formplugin.web.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import kd.bos.data.ImportLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.form.plugin.impt.ImportDataTask;
import kd.bos.impt.ExcelReader;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.imp.pre.HReportPreImportFailedSheetHandler;
import kd.hr.hrptmc.business.imp.pre.HReportPreImportSheetHandler;
import kd.hr.hrptmc.common.util.HRImpDuplicateData;
import kd.hr.hrptmc.common.util.ImportFileUtil;

/**
 * 模板导入页面
 *
 */
public class HReportImportStartPlugin extends AbstractFormPlugin implements UploadListener {

    private static final Log LOGGER = LogFactory.getLog(HReportImportStartPlugin.class);

    /**
     * 记录导入日志
     */
    private final Map<String, ImportLogger> importLoggerMap = Maps.newHashMap();

    /**
     * Page-cache key and the two states that statusControlDisplay understands; INIT resets the
     * upload area and UPLOAD shows the state panel with the start and reupload buttons.
     */
    private final static String CURRENT_STATUS = "currentStatus";
    private final static String INIT = "init";
    private final static String UPLOAD = "upload";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both the attachment panel and the reupload button get this plugin as upload listener, so
        // a file chosen through either one goes through upload().
        this.addClickListeners("btnstart", "btnstop", "btnreupload", "lblfilename1");

        AttachmentPanel attachmentPanel = this.getView().getControl("fileupload");
        attachmentPanel.addUploadListener(this);

        Button btnreupload = this.getView().getControl("btnreupload");
        btnreupload.addUploadListener(this);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Every data bind starts from INIT, which clears any stored file URLs and leftover
        // attachment, so startImport refuses to run until a new file is uploaded.
        statusControlDisplay(INIT);

    }

    /**
     * 上传监听事件
     *
     * @param evt
     */
    public void upload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // A null or empty upload event is ignored and leaves the model untouched.
        if (urls == null || urls.length == 0) {
            return;
        }

        IDataModel model = this.getModel();
        String fileName = "";
        String fileSize = "";
        String serverUrl = "";
        String clientUrl = "";

        try {

            // A local upload delivers a map with url, name and size; the client URL is copied to a
            // server temp file, and that server URL is what the later steps read.
            if (urls[0] instanceof Map) {//从本地上传
                Map map = (Map) urls[0];
                clientUrl = String.valueOf(map.get("url"));
                fileName = String.valueOf(map.get("name"));
                fileSize = String.valueOf(map.get("size"));
                //保存到后台
                serverUrl = ImportFileUtil.downloadTempFile(clientUrl);
            } else {//从个人文档中选取
                // A file picked from personal documents arrives as a plain URL and is used as the
                // server URL directly; the name is the text after the last slash
                // (".../docs/report.xlsx" gives "report.xlsx"), while size and client URL stay
                // empty strings.
                statusControlDisplay(INIT);
                serverUrl = String.valueOf(urls[0]);
                if (serverUrl.lastIndexOf("/") != -1) {
                    fileName = serverUrl.substring(serverUrl.lastIndexOf("/") + 1);
                }
            }

            // These model values are written after the INIT reset above, which would otherwise
            // clear them; startImport and the file-name download read them back.
            model.setValue("filename", fileName);
            model.setValue("filesize", fileSize);
            model.setValue("serverUrl", serverUrl);
            model.setValue("clienturl", clientUrl);

            displayFilename(fileName);

            // The import check starts right after upload, without pressing start; any failure in
            // copying or importing is logged and shown as an error notification.
            startImport();
        } catch (Exception exception) {
            LOGGER.error(exception);
            this.getView().showErrorNotification(exception.getMessage());
        }
    }

    @Override
    public void click(EventObject evt) {

        switch (((Control) evt.getSource()).getKey()) {
            case "btnreupload":
                statusControlDisplay(INIT);
                break;
            case "btnstart":
                startImport();
                break;
            case "lblfilename1":
                // Downloads by client URL, which is an empty string when the file came from
                // personal documents.
                this.getView().download((String) this.getModel().getValue("clienturl"));
                break;
            default:
                break;
        }

    }

    /**
     * Returns null when the imported list is empty or nothing matches, and otherwise returns one
     * HRImpDuplicateData per existing record. The query matches records whose number is in the
     * imported numbers OR whose name is in the imported names. For the analyse-object entity, only
     * the name branch is limited by objecttype, so a number match counts whatever the object type
     * is. Imported records are compared ignoring case, with number+name checked first, then number
     * only, then name only. Example: imported id 100, number A01, name Sales against an existing
     * record id 100, number a01, name Sales gives the "code and name exist" description; if the
     * existing id were 200, checkDataID would throw instead.
     */
    private List<HRImpDuplicateData> queryDuplicateNumber(String formId, List<HRImpDuplicateData> originNumberList) {
        if (CollectionUtils.isEmpty(originNumberList)){
            return null;
        }
        // 构造查询对象
        HRBaseServiceHelper helper = new HRBaseServiceHelper(formId);
        // 查询条件
        QFilter qFilter = new QFilter("number", "in", originNumberList.stream().map(HRImpDuplicateData::getNumber).toArray());
        // 分析对象
        if (HRStringUtils.equals(formId, "hrptmc_analyseobject")){
            // 分析对象 两个都判断 编码和名称
            QFilter nameQFilter = new QFilter("name", "in", originNumberList.stream().map(HRImpDuplicateData::getName).toArray());
            // 按照 anObjIsTemplate 区分是否模板
            Boolean isTemplate = (Boolean)this.getView().getFormShowParameter().getCustomParam("anObjIsTemplate");
            // A missing anObjIsTemplate parameter counts as false, so the name check then looks
            // only at non-template objects.
            if (isTemplate!=null && isTemplate){
                nameQFilter.and(new QFilter("objecttype", "=", "template"));
            }else {
                nameQFilter.and(new QFilter("objecttype", "!=", "template"));
            }
            qFilter.or(nameQFilter);
        }else {
            qFilter.or(new QFilter("name", "in", originNumberList.stream().map(HRImpDuplicateData::getName).toArray()));
        }

        // 查询
        DynamicObject[] dynamicObjectArr = helper.query("id,number,name", qFilter.toArray());
        // 数据处理
        if (dynamicObjectArr == null || dynamicObjectArr.length == 0){
            return null;
        }else {
            // The dist fields hold the existing record's values; rebuildDuplicateData later adds
            // the imported record's values and the reason.
            return Arrays.stream(dynamicObjectArr).map(dynamic ->{
                HRImpDuplicateData duplicateData = new HRImpDuplicateData();
                duplicateData.setDistId(dynamic.getString("id"));
                duplicateData.setDistNumber(dynamic.getString("number"));
                duplicateData.setDistName(dynamic.getString("name"));
                originNumberList.stream().forEach(data ->{
                    String desc = null;
                    String dataIdDesc = null;
                    // number name 都相同
                    if (HRStringUtils.equalsIgnoreCase(data.getNumber(), duplicateData.getDistNumber()) &&
                            HRStringUtils.equalsIgnoreCase(data.getName(), duplicateData.getDistName())) {
                        // The description text picks the duplicate kind, and dataIdDesc names the
                        // conflicting values for the error message.
                        desc = ResManager.loadKDString("编码和名称在系统中存在。","HReportImportStartPlugin_4","hrmp-hrptmc-formplugin",new Object[0]);
                        dataIdDesc = String.format(Locale.ROOT,ResManager.loadKDString("编码为%1$s/名称为%2$s", "HReportImportStartPlugin_5", "hrmp-hrptmc-formplugin",new Object[0]),data.getNumber(),data.getName());
                        // 确认ID是否一致
                        checkDataID(duplicateData, data, dataIdDesc);
                        // number 相同
                    }else if (HRStringUtils.equalsIgnoreCase(data.getNumber(), duplicateData.getDistNumber())){
                        desc = ResManager.loadKDString("编码在系统中已存在。","HReportImportStartPlugin_0","hrmp-hrptmc-formplugin",new Object[0]);
                        dataIdDesc = String.format(Locale.ROOT,ResManager.loadKDString("编码为%1$s", "HReportImportStartPlugin_6","hrmp-hrptmc-formplugin",new Object[0]),data.getNumber());
                        // 确认ID是否一致
                        checkDataID(duplicateData, data, dataIdDesc);
                        // name 相同
                    }else if (HRStringUtils.equalsIgnoreCase(data.getName(), duplicateData.getDistName())){
                        desc = ResManager.loadKDString("名称已存在。","HReportImportStartPlugin_3","hrmp-hrptmc-formplugin",new Object[0]);
                        dataIdDesc = String.format(Locale.ROOT,ResManager.loadKDString("名称为%1$s","HReportImportStartPlugin_7","hrmp-hrptmc-formplugin",new Object[0]),data.getName());
                        // 确认ID是否一致
                        checkDataID(duplicateData, data, dataIdDesc);
                    }
                    // An empty description means this imported record matched neither field, so
                    // the duplicate record keeps only its dist values.
                    if (HRStringUtils.isNotEmpty(desc)) {
                        // 赋值
                        rebuildDuplicateData(duplicateData, data, desc);
                        return;
                    }
                });
                return duplicateData;
            }).collect(Collectors.toList());
        }
    }

    /**
     * 确认数据是否一致
     * @param duplicateData
     * @param data
     * @param dataIdDesc
     */
    private void checkDataID(HRImpDuplicateData duplicateData, HRImpDuplicateData data, String dataIdDesc) {
        // A number or name that matches but has a different id is a true conflict, and the
        // KDBizException stops the whole duplicate query. startImport catches it and shows it as
        // an error, and no import form opens.
        if (!HRStringUtils.equalsIgnoreCase(data.getId(), duplicateData.getDistId())){
            throw new KDBizException(
                    String.format(Locale.ROOT, ResManager.loadKDString("系统中已存在“%1$s”的数据，无法重复导入。","HReportImportStartPlugin_8","hrmp-hrptmc-formplugin",new Object[0]),dataIdDesc));
        }
    }

    private void rebuildDuplicateData(HRImpDuplicateData duplicateData, HRImpDuplicateData data, String desc) {
        // Puts the imported record's id, number and name next to the existing values, so the
        // correct-import form receives both sides and the reason.
        duplicateData.setId(data.getId());
        duplicateData.setNumber(data.getNumber());
        duplicateData.setName(data.getName());
        duplicateData.setDesc(desc);
    }

    private boolean hasFailedRows() {
        // True when any sheet logger has cached failure entries; false for an empty map.
        return this.importLoggerMap.values().stream().anyMatch(logger -> logger.getLogCache().size() > 0);
    }

    /**
     * 开始导入
     **/
    private void startImport() {

        // formId is the entity this import entry was opened for, and it also serves as the logger
        // key checked below.
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        String fileName = (String) this.getModel().getValue("filename");

        // 存放导入的数据
        List<HRImpDuplicateData> originNumberList = Lists.newArrayListWithExpectedSize(10);
        String serverUrl = (String) this.getModel().getValue("serverUrl");
        try {
            // A blank server URL means nothing is uploaded, or INIT cleared it, so the user is
            // asked to upload first.
            if (!StringUtils.isNotBlank(serverUrl)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请上传数据文件后操作。", "HReportImportStartPlugin_1","hrmp-hrptmc-formplugin",new Object[0]));
                return;
            }

            // If parseExcel found failures, it has already written the failed rows, saved the log
            // and shown the validate-fail form, so nothing more happens here.
            parseExcel(formId, serverUrl , originNumberList);
            if (hasFailedRows()) {
                return;
            }

            // With no logger under this page's formId, the file holds nothing for this entry, and
            // the user is told to choose the right import entry.
            if(!this.importLoggerMap.containsKey(formId)){
                this.getView().showErrorNotification(ResManager.loadKDString("请选择正确导入口。", "HReportImportStartPlugin_10","hrmp-hrptmc-formplugin",new Object[0]));
                return;
            }

            // A report-manage import goes on only when a hrptmc_workreport logger exists;
            // otherwise a message is shown and the import stops.
            if(!this.importLoggerMap.containsKey("hrptmc_workreport") && HRStringUtils.equals(formId,"hrptmc_reportmanage")){
                this.getView().showMessage(ResManager.loadKDString("请注意，旧版本报表配置已不被支持。", "HReportImportStartPlugin_11","hrmp-hrptmc-formplugin",new Object[0]));
                return;
            }

            // 相同数据处理
            List<HRImpDuplicateData> queryNumberList = queryDuplicateNumber(formId, originNumberList);
            String clientUrl = (String) this.getModel().getValue("clienturl");
            // 没有相同的，直接开始导入
            if (CollectionUtils.isEmpty(queryNumberList)) {
                // Without duplicates the normal importing form opens; with duplicates the
                // correction form receives the matched records.
                startImporting(serverUrl, clientUrl, fileName);
            }else {
                // 开始纠正
                startCorrectImport(serverUrl, clientUrl, fileName,queryNumberList);
            }
        } catch (Exception ex) {
            // This also catches the KDBizException from an ID conflict, whose message reaches the
            // user unchanged.
            LOGGER.error("startImport_error", ex);
            this.getView().showErrorNotification(ex.getMessage());
        }
    }

    /**
     * 解析EXCEL 预导入
     */
    public void parseExcel(String formId, String url, List<HRImpDuplicateData> originNumberList) throws Exception {
        //菜单实体标识
        String listName = (String) this.getView().getFormShowParameter().getCustomParam("entityName");
        // 收集导入的日志，最后保存
        Object logId = ImportLogHelper.create(ImportDataTask.getCacheKey(formId, this.getView().getPageId()), listName);
        // The log id is kept in the page cache as a string so that later page events can find this
        // import log.
        this.getPageCache().put("logId", logId.toString());
        ImportContext ctx = new ImportContext(this.getView(), logId, "hrptmc", null, listName, formId, null, url);
        // 解析readExcel
        ExcelReader excelReader = new ExcelReader();
        FileService service = FileServiceFactory.getAttachmentFileService();
        try (InputStream in = service.getInputStream(url)) {
            // The pre-import handler fills importLoggerMap with one logger per key and adds
            // imported number/name records to originNumberList; the stream is closed when the try
            // ends.
            excelReader.read(in, new HReportPreImportSheetHandler(ctx, url, this.importLoggerMap, originNumberList));
        } catch (Exception ex) {
            throw ex;
        }

        // The summary saved in the log holds the complete flag, the URL loggers, and one
        // sheetTotal/sheetFailed entry per logger key. Example: loggers with 10 rows and 2
        // failures and 5 rows and 0 failures give total 15, failed 2.
        Map<String, Object> retdata = Maps.newHashMapWithExpectedSize(16);
        retdata.put("complete", Boolean.TRUE);
        retdata.put("info", ctx.getUrlLoggers());

        //总行数
        int total = 0;
        //总失败数
        int failed = 0;

        Iterator<Entry<String, ImportLogger>> loggerEntrys = this.importLoggerMap.entrySet().iterator();

        while (loggerEntrys.hasNext()) {
            Entry<String, ImportLogger> loggerEntry = loggerEntrys.next();
            ImportLogger logger = loggerEntry.getValue();
            total += logger.getTotal();
            failed += logger.getLogCache().size();

            Map<String, Integer> sheetResult = Maps.newHashMapWithExpectedSize(2);
            sheetResult.put("sheetTotal", logger.getTotal());
            sheetResult.put("sheetFailed", logger.getLogCache().size());

            retdata.put(loggerEntry.getKey(), sheetResult);
        }

        // Failed rows are written out and the import log is saved only when at least one row
        // failed. The validate-fail form then replaces the current form, and startImport stops
        // there.
        if (failed > 0) {
            // Uses the context's logger for this file URL to write the failed rows.
            outputFailedData(ctx, url, ctx.getLogger(url));
            ImportLogHelper.logAll(ctx.getLogId(), JSON.toJSONString(retdata), total, failed);
           JSONObject map = new JSONObject();
           // With the numbers above, the validate-fail form would show total 15, succeed 13,
           // failed 2.
           map.put("total",total);
           map.put("succeed",total-failed);
           map.put("failed",failed);
            validateFail(map,formId,this.getView().getPageId());
        }
    }

    /**
     * 表单动态显示导入结果
     * @param info
     */
    private void validateFail(JSONObject info,String formId,String pageId){
        // Replaces the current form with the validation-failure page and passes the counts, the
        // entity, the menu entity name, and this page's id as vid.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_validatefail");
        showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        showParameter.setCustomParam("validateInfo", info);
        showParameter.setCustomParam("formId",formId);
        //菜单实体标识
        String menuEntityName = (String) this.getView().getFormShowParameter().getCustomParam("entityName");
        showParameter.setCustomParam("entityName",menuEntityName);
        showParameter.setCustomParam("vid",pageId);
        getView().showForm(showParameter);
    }

    /**
     * 输出失败数据到文件
     *
     * @param ctx          ImportContext
     * @param url          url
     * @param importLogger importLogger
     */
    private void outputFailedData(ImportContext ctx, String url, ImportLogger importLogger) {
        FileService service = FileServiceFactory.getAttachmentFileService();
        try {
            // Reads the file a second time with the failed-sheet handler; an error here only
            // raises a notification, so parseExcel still saves the log and shows the validate-fail
            // form.
            new ExcelReader().read(service.getInputStream(url),
                    new HReportPreImportFailedSheetHandler(ctx, importLogger, service, this.importLoggerMap));
        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
        }
    }

    /**
     * 删除上传文件后的附件
     */
    private void removeAttachmentPanel(IFormView view) {
        // Only the first attachment entry is removed.
        AttachmentPanel attachmentPanel = (AttachmentPanel) view.getControl("fileupload");
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        if (CollectionUtils.isNotEmpty(attachmentData)) {
            attachmentPanel.remove(attachmentData.get(0));
        }
    }

    /**
     * 设置状态的显示
     *
     * @param type 状态类型
     */
    private void statusControlDisplay(String type) {
        LOGGER.info("statusControlDisplay=" + type);
        switch (type) {
            case INIT:
                //上传控件可视化
                this.getView().setVisible(true, "flefleupload");
                this.getView().setVisible(false, "flestate");
                //清空文件地址
                this.getModel().setValue("serverUrl", "");
                this.getModel().setValue("clienturl", "");
                //删除上一次上传文件
                removeAttachmentPanel(this.getView());
                // The cached status records which display state the page is in.
                this.getPageCache().put(CURRENT_STATUS, INIT);
                break;
            case UPLOAD:
                //上传控件不可见
                this.getView().setVisible(true, "btnstart");
                // btnstart is made visible in its own call before the state-panel group.
                this.getView().setVisible(true, "flestate", "flefinishedupload", "btnreupload");
                this.getView().setVisible(false, "flefleupload", "btnstop", "btnbackground");
                this.getPageCache().put(CURRENT_STATUS, UPLOAD);
                break;
            default:
                break;
        }
    }

    /**
     * 获取实体名字
     *
     * @return 实体名字
     */
    private String getEntityNumber() {
        // Returns the same custom parameter that startImport reads as formId.
        return (String) this.getView().getFormShowParameter().getCustomParam("formId");
    }

    /**
     * 开始导入正常数据的方法
     *
     * @param url URL
     * @param clientUrl 客户端的URL
     * @param fileName 文件名称
     */
    private boolean startImporting(String url, String clientUrl, String fileName) {
        IFormView view = this.getView();
        // An empty URL shows a tip and returns false; otherwise true is returned even when opening
        // the form failed, because that error is caught and shown.
        if (HRStringUtils.isEmpty(url)) {
            this.getView().showTipNotification(ResManager.loadKDString("请上传导入文件。", "HReportImportStartPlugin_2","hrmp-hrptmc-formplugin",new Object[0]));
            return false;
        }
        try {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hrptmc_configimporting");
            showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            // The parameters carry the file URLs and the launching context (entity, menu entity,
            // template flag), so the importing form works on the same uploaded file without a new
            // upload.
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
            params.put("importtype","1");
            params.put("serverUrl", url);
            params.put("clienturl", clientUrl);
            params.put("filename", fileName);
            params.put("formId", view.getFormShowParameter().getCustomParam("formId"));
            params.put("anObjIsTemplate", view.getFormShowParameter().getCustomParam("anObjIsTemplate"));
            params.put("entityName", view.getFormShowParameter().getCustomParam("entityName"));
            showParameter.setCustomParams(params);
            // The new form gets this form's parent page as its parent.
            showParameter.setParentPageId(view.getFormShowParameter().getParentPageId());
            view.showForm(showParameter);
        } catch (Exception ex) {
            LOGGER.error(ex);
            view.showErrorNotification(ex.getMessage());
        }
        return true;
    }

    /**
     * 开始导入窗口
     *
     * @param url URL
     * @param clientUrl 客户端的URL
     * @param fileName 文件名称
     * @param queryNumberList 编码名称对象
     */
    private boolean startCorrectImport(String url, String clientUrl, String fileName, List<HRImpDuplicateData> queryNumberList) {
        IFormView view = this.getView();
        // Same empty-URL check as startImporting, and the same return rule: false only when the
        // URL is empty.
        if (HRStringUtils.isEmpty(url)) {
            this.getView().showTipNotification(ResManager.loadKDString("请上传导入文件。", "HReportImportStartPlugin_2","hrmp-hrptmc-formplugin",new Object[0]));
            return false;
        }
        try {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hrptmc_correctimport");
            showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
            params.put("serverUrl", url);
            params.put("clienturl", clientUrl);
            params.put("filename", fileName);
            params.put("formId", view.getFormShowParameter().getCustomParam("formId"));
            params.put("entityName", view.getFormShowParameter().getCustomParam("entityName"));
            params.put("anObjIsTemplate", view.getFormShowParameter().getCustomParam("anObjIsTemplate"));
            // The duplicate records from queryDuplicateNumber go with the other parameters, so the
            // correction form can show imported and existing values side by side.
            params.put("duplicateDataSet", queryNumberList);
            showParameter.setCustomParams(params);
            showParameter.setParentPageId(view.getFormShowParameter().getParentPageId());
            view.showForm(showParameter);
        } catch (Exception ex) {
            LOGGER.error(ex);
            view.showErrorNotification(ex.getMessage());
        }
        return true;
    }

    /**
     * 显示文件名称
     *
     * @param filename 文件名称
     */
    private void displayFilename(String filename) {
        // This label is also the clickable control whose click downloads the file by client URL.
        Label lblfilename1 = this.getControl("lblfilename1");
        lblfilename1.setText(filename);
    }

}
