/*
 * Lets a user upload one spreadsheet as a file data source, stores it, opens the modal import
 * page, and then updates the analysis-object tree with what that page returns. The upload event
 * downloads the file to a temp path and enforces a single file and a 50 MB cap. It then renames
 * the file so it does not clash with an existing analysis object name, uploads it, writes name,
 * size and URLs into the model, and starts the import. The page cache carries three values: the
 * table name passed in at open (chooseTableName), the table from the latest import in this session
 * (lastTableName) and the serialized tree root (rootNode). On each later successful import, and on
 * closing without "ok", the previous session table is dropped unless it is the one chosen at open.
 */
package kd.hr.hrptmc.formplugin.web.filesource;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.filesource.ReportFileSourceService;
import kd.hr.hrptmc.common.util.ImportFileUtil;
import kd.hr.hrptmc.formplugin.web.util.AnObjTreeF7PageUtil;

/**
 * 文件数据源 上传页插件
 */
public class ReportFileSourceImportStartPlugin extends AbstractFormPlugin implements UploadListener  {

    private static final Log LOGGER = LogFactory.getLog(ReportFileSourceImportStartPlugin.class);

    /**
     * Key of the attachment panel; registerListener and afterUpload both look the control up by
     * it.
     */
    private static final String ATTACHMENT_FILE_UPLOAD = "fileupload";

    private static final String KEY_TABLE_NAME = "tableName";

    /**
     * Page-cache key for the table from the most recent successful import; it starts as the table
     * passed in at open and is overwritten after each successful import.
     */
    private static final String KEY_LAST_TABLE_NAME = "lastTableName";

    /**
     * Page-cache key for the table name passed in when the page opened; it is only written in
     * beforeBindData, so a table equal to it is never dropped by this class.
     */
    private static final String KEY_CHOOSE_TABLE_NAME = "chooseTableName";

    /**
     * Matches a base name ending in an underscore followed by digits, e.g. "staff_12" but not
     * "staff_" or "staff12"; used both to strip a copy number from the uploaded name and to read
     * copy numbers from existing names.
     */
    private final static Pattern FILE_NAME_PATTERN = Pattern.compile(".+_[0-9]+$");

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registers this plugin so the panel's upload events reach upload and afterUpload.
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENT_FILE_UPLOAD);
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Both keys start with the same value, so until a new import succeeds the last table
        // equals the chosen one and neither clearLastImportData nor pageRelease drops anything.
        Object lastTableName = getView().getFormShowParameter().getCustomParam(KEY_LAST_TABLE_NAME);
        // 上次导入的表名
        getPageCache().put(KEY_LAST_TABLE_NAME, (String) lastTableName);
        // 打开页面时已选择的表名，关闭页面时据此判断是否删除
        getPageCache().put(KEY_CHOOSE_TABLE_NAME, (String) lastTableName);
    }

    @Override
    public void upload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // No URLs means nothing to import, so it returns without a message.
        if (urls == null || urls.length == 0) {
            return;
        }
        if (urls.length > 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("上传文件数量限制为1。", "ReportFileSourceImportStartPlugin_1", "hrmp-hrptmc-formplugin"));
            return;
        }
        String filename = "";
        String filesize = "";
        String localPath = "";
        String url = null;

        // An upload URL may be a map with url, size and name, or a plain string; the string form
        // takes the name from the text after the last slash and the size from the downloaded temp
        // file.
        if ((urls[0]) instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>)urls[0];
            url = (String)map.get("url");
            filesize = String.valueOf(map.get("size"));
            filename = (String) map.get("name");
            try {
                // The file is copied to a local temp path first; in this branch a download failure
                // stops processing and shows the exception message.
                localPath = ImportFileUtil.downloadTempFileForSource(url);
                LOGGER.info(" upload localPath:{}", localPath);
            } catch (IOException ioException) {
                LOGGER.error(".upload() downloadTempFile IOException:", ioException);
                this.getView().showErrorNotification(ioException.getMessage());
                return;
            }
        } else {
            // 兼容
            url = String.valueOf(urls[0]);
            if(url.lastIndexOf("/") != -1){
                filename = url.substring(url.lastIndexOf("/") + 1);
            }
            try {
                localPath = ImportFileUtil.downloadTempFileForSource(url);
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
            File file = new File(ImportFileUtil.checkUrl(localPath));
            filesize = String.valueOf(file.length());
        }
        // 上限 50M
        if(Long.parseLong(filesize) > 52428800L){
            this.getView().showTipNotification(
                    ResManager.loadKDString("文件大于50M，无法解析。", "ReportFileSourceImportStartPlugin_2", "hrmp-hrptmc-formplugin"));
            return;

        }
        // 判断名称 处理
        filename = handleFileName(filename);


        Map<String, String> result;
        // Any failure while uploading, filling the model or opening the import page is logged and
        // reported with one generic message.
        try
        {
            result = ImportFileUtil.uploadFile(filename, localPath);
            this.getModel().setValue("filename", filename);
            this.getModel().setValue("filesize", filesize);
            this.getModel().setValue("serverUrl", result.get("serverUrl"));
            this.getModel().setValue("clienturl", result.get("clientUrl"));
            // startImport reads back the values just written to the model, so these setValue calls
            // must come first.
            startImport();
        }
        catch (Throwable ex)
        {
            LOGGER.error("FileSourceImportStart Error: ", ex);
            this.getView().showErrorNotification(ResManager.loadKDString("导入异常",
                    "ReportFileSourceImportStartPlugin_7", "hrmp-hrptmc-formplugin"));
        }
    }

    /**
     * 处理文件名称
     *
     * @param fileName 文件名称
     * @return 处理后的文件名称
     */
    private String handleFileName(String fileName) {
        // The name must contain a dot: the part before the last dot is compared, so "staff_2.xlsx"
        // becomes "staff_2", and a name without a dot makes substring throw.
        String fileNameNotSuffix = fileName.substring(0, fileName.lastIndexOf("."));
        String prefix = fileNameNotSuffix;
        if (FILE_NAME_PATTERN.matcher(fileNameNotSuffix).matches()) {
            // 以 下划线+数字 结尾,获取下划线前面的内容
            int lineIndex = fileNameNotSuffix.lastIndexOf("_");
            // The trailing underscore is kept: "staff_2" gives prefix "staff_", so the lookup
            // covers the whole numbered family of that name.
            prefix = fileNameNotSuffix.substring(0, lineIndex + 1);
        }
        DynamicObjectCollection anObjDyCol =
                AnalyseObjectService.getInstance().getAnObjDysStartWithName(prefix, "");
        // 查询、判断分析对象
        if (anObjDyCol.isEmpty()) {
            return fileName;
        }
        // 没有重名则直接使用
        String finalFileName = fileName;
        // A new name is built only when some candidate has exactly the uploaded name, extension
        // included.
        if (anObjDyCol.stream().noneMatch(dy -> HRStringUtils.equals(finalFileName, dy.getString("name")))) {
            return fileName;
        }
        // The first candidate supplies the base name and extension for the new name, so the order
        // the service returns matters for the base text.
        String anObjName = anObjDyCol.get(0).getString("name");
        String anObjNameNotSuffix = anObjName.substring(0, anObjName.lastIndexOf("."));
        String anObjNameSuffix = anObjName.substring(anObjName.lastIndexOf("."));
        // Maps each candidate name to its copy number: the digits after the last underscore, or 0
        // when there are none or they do not fit in an int.
        Map<String, Integer> anObjNameIndexMap = Maps.newHashMapWithExpectedSize(anObjDyCol.size());
        anObjDyCol.forEach(anObjDy -> {
            String currentAnObjName = anObjDy.getString("name");
            String curAnObjNameNotSuffix =
                    currentAnObjName.substring(0, currentAnObjName.lastIndexOf("."));
            // 以 下划线+数字 结尾,获取下划线后面的序号
            if (FILE_NAME_PATTERN.matcher(curAnObjNameNotSuffix).matches()) {
                int suffixIndex = curAnObjNameNotSuffix.lastIndexOf("_");
                String number = curAnObjNameNotSuffix.substring(suffixIndex + 1);
                try {
                    int parsedNumber = Integer.parseInt(number);
                    anObjNameIndexMap.put(currentAnObjName, parsedNumber);
                } catch (Exception ex) {
                    anObjNameIndexMap.put(currentAnObjName, 0);
                }
            } else {
                anObjNameIndexMap.put(currentAnObjName, 0);
            }
        });
        // 处理名称
        Optional<Integer> maxNum = anObjNameIndexMap.values().stream().max(Integer::compare);
        if (maxNum.isPresent()) {
            int lineIndex = anObjNameNotSuffix.lastIndexOf("_");
            int newNumber = maxNum.get() + 1;
            // When the first candidate's base has an underscore after its first character,
            // everything after the last underscore is replaced by the new number; otherwise "_"
            // and the number are appended.
            if (lineIndex > 0) {
                fileName =
                        anObjNameNotSuffix.substring(0, lineIndex + 1) + newNumber + anObjNameSuffix;
            } else {
                fileName = anObjNameNotSuffix + "_" + newNumber + anObjNameSuffix;
            }
        } else {
            fileName = anObjNameNotSuffix + "_" + 1 + anObjNameSuffix;
        }
        return fileName;
    }

    /**
     * Reads the name and both URLs back from the model and hands them to startImporting.
     */
    private void startImport() {
        String fileName = (String)getModel().getValue("filename");
        String serverUrl = (String)getModel().getValue("serverUrl");
        String clientUrl = (String)getModel().getValue("clienturl");

        startImporting(serverUrl, clientUrl, fileName);
    }



    private void startImporting(String url, String clientUrl, String fileName) {
        IFormView view = this.getView();

        // An empty server URL means no file was stored, so the import page is not opened.
        if (HRStringUtils.isEmpty(url)) {
            view.showTipNotification(
                    ResManager.loadKDString("请上传导入文件。", "ReportFileSourceImportStartPlugin_3", "hrmp-hrptmc-formplugin"));
            return;
        }
        // Opens the importing page modally; its close callback "importComplete" brings the import
        // result back to closedCallBack.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_filesourcimporting");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
        params.put("serverUrl", url);
        params.put("clienturl", clientUrl);
        params.put("filename", fileName);

        // The formId this page received is passed through unchanged; the importing page uses it as
        // the owning bill form identifier.
        params.put("formId", view.getFormShowParameter().getCustomParam("formId"));
        showParameter.setCustomParams(params);
        showParameter.setCloseCallBack(new CloseCallBack(this, "importComplete"));
        view.showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Only the importing page's callback is handled: a non-map or empty result counts as
        // failure, and a map whose success is not "true" shows its errorMsg.
        if (HRStringUtils.equals("importComplete", evt.getActionId())) {
            Object returnData = evt.getReturnData();
            if (returnData instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, String> msgMap = (Map<String, String>)returnData;
                if (msgMap.isEmpty()) {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("导入失败，请查看日志。", "ReportFileSourceImportStartPlugin_4", "hrmp-hrptmc-formplugin"));
                    return;
                }
                String success = msgMap.get("success");
                if (HRStringUtils.equals(success, "true")) {
                    this.getView().showSuccessNotification(
                            ResManager.loadKDString("导入成功。", "ReportFileSourceImportStartPlugin_5",
                            "hrmp-hrptmc-formplugin"));
                    // 生成新的树节点；
                    addFileSourceAnObjNode(msgMap);
                    // 清理数据；
                    clearLastImportData(msgMap);
                } else {
                    this.getView().showTipNotification(msgMap.get("errorMsg"));
                }
            } else {
                this.getView().showTipNotification(ResManager
                        .loadKDString("导入失败，请查看日志。", "ReportFileSourceImportStartPlugin_6", "hrmp-hrptmc-formplugin"));
            }
        }

    }

    /**
     * 清理上次导入数据；页面缓存中上次导入的表名；
     * @param msgMap 导入结果
     */
    private void clearLastImportData(Map<String, String> msgMap) {
        // 本次导入的表名
        String tableName = msgMap.get(KEY_TABLE_NAME);
        // Example: opened with table A, then B imported: A equals the chosen table, so nothing is
        // dropped and last becomes B; when C is imported next, B differs from A, so B is dropped
        // and last becomes C.
        String lastTableName = getPageCache().get(KEY_LAST_TABLE_NAME);
        if (HRStringUtils.isNotEmpty(lastTableName)
                && !HRStringUtils.equals(lastTableName, getPageCache().get(KEY_CHOOSE_TABLE_NAME))) {
            // 删除上次导入的表 模型
            ReportFileSourceService.getInstance().dropTableAndClearData(lastTableName);
        }
        // 缓存起来
        getPageCache().put(KEY_LAST_TABLE_NAME, tableName);
    }

    /**
     * 生成一颗新的树节点
     * @param msgMap 导入结果
     */
    private void addFileSourceAnObjNode(Map<String, String> msgMap) {
        // Works on the root cached under "rootNode" and caches it again, keeping the cached JSON
        // and the tree control in step.
        TreeView treeView = this.getView().getControl("treeview");
        String rootNodeStr = getPageCache().get("rootNode");
        TreeNode rootNode = SerializationUtils.fromJsonString(rootNodeStr, TreeNode.class);
        String lastTableName = getPageCache().get(KEY_LAST_TABLE_NAME);
        // When a previous table is recorded, the first child is removed before the new node is
        // inserted at position 0, so repeated imports replace that node rather than stacking new
        // ones.
        if (HRStringUtils.isNotEmpty(lastTableName)) {
            // 删除上次导入的
            rootNode.getChildren().remove(0);
        }
        String anObjId = msgMap.get("anObjId");
        // 新增的分析对象
        TreeNode newNode =
                new TreeNode(rootNode.getId(), anObjId, msgMap.get("anObjName"),false);
        // 添加到树节点上
        rootNode.addChild(0, newNode);
        // The updated root must be cached before the next import, which starts from this cached
        // JSON.
        getPageCache().put("rootNode", SerializationUtils.toJsonString(rootNode));
        treeView.updateNode(rootNode);
        treeView.focusNode(newNode);
        // 构建新分析对象的分录
        AnObjTreeF7PageUtil.buildEntries(anObjId, this.getModel(), this.getView());
        this.getView().updateView("treeview");
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // Removes from the panel each entry whose uid equals the cached "fileUid", then clears
        // that key; with no cached uid the comparison is false and nothing is removed.
        String fileUid = this.getView().getPageCache().get("fileUid");
        AttachmentPanel attachmentPanel = this.getControl(ATTACHMENT_FILE_UPLOAD);
        if (attachmentPanel.getAttachmentData().size() > 0) {
            List<Map<String, Object>> mapList = attachmentPanel.getAttachmentData();
            for (Map<String, Object> map : mapList) {
                boolean canRemove = map.get("uid").toString().equals(fileUid);
                if (canRemove) {
                    attachmentPanel.remove(map);
                }
            }
            this.getView().updateView(ATTACHMENT_FILE_UPLOAD);
        }
        this.getView().getPageCache().remove("fileUid");
    }

    @Override
    public void pageRelease(EventObject evt) {
        super.pageRelease(evt);
        // Unless the page closes with option "ok", the table from the latest import is dropped on
        // release, except when it is the table chosen at open.
        String option = getPageCache().get("option");
        // 页面关闭时，如果不是"确定",删除最新导入的
        // 上次导入的表名
        String lastTableName = getPageCache().get(KEY_LAST_TABLE_NAME);
        if (!HRStringUtils.equals(option, "ok") && HRStringUtils.isNotEmpty(lastTableName)) {
            String chooseTableName = getPageCache().get(KEY_CHOOSE_TABLE_NAME);
            // 两个相同 不需要删除了
            if (!HRStringUtils.equals(lastTableName, chooseTableName)) {
                // 删除上次导入的表 模型
                ReportFileSourceService.getInstance().dropTableAndClearData(lastTableName);
            }
        }
    }

}
