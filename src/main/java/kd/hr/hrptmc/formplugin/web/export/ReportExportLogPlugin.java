/*
 * Backs the export log detail form, which shows one export record and lets the user download the
 * exported file. On load, afterLoadData caches the file name taken from the download URL, hides
 * the download controls when there is no URL or the file is flagged deleted, fills the
 * elapsed-time field and writes a view log. A click on the export button runs a chain of checks:
 * the deleted flag, a delete-permission check when the form was opened from the log menu, and
 * whether the user came from the log menu or created the record. It then downloads directly, or
 * first opens an encryption confirm modal whose close callback starts the download. Success and
 * refusal logs both read the file name cached at load, so afterLoadData must run before click.
 */
package kd.hr.hrptmc.formplugin.web.export;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.attachment.util.AttachmentManageUtil;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.util.ImportOperationLog;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.svc.util.ImportLogDeleteFileUtil;

/**
 * 导出日志
 *
 */
public class ReportExportLogPlugin extends AbstractBillPlugIn implements ICloseCallBack {
    /**
     * Resource project names passed to ResManager.loadKDString when looking up localized texts.
     */
    private static final String BOS_EXPORT = "bos-export";
    private static final String BOS_LOG_FORMPLUGIN = "bos-log-formplugin";

    private static final String IS_DELETED = "isdeleted";
    /**
     * Form id and permission item passed together to the delete-permission check in click.
     */
    private static final String FORM_ID = "hrptmc_exportlog";
    private static final String PERM_ITEM_ID = "4715e1f1000000ac";
    public static final String BTN_EXPORT = "btnexport";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration click is never called for the export button.
        this.addClickListeners(new String[]{BTN_EXPORT});
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 关闭前不调用数据变化
        e.setCheckDataChange(false);
    }

    @Override
    public void afterLoadData(EventObject e) {
        // Runs first so the FILENAME page-cache entry exists for every log written later from this
        // page.
        cacheFileName();
        String url = (String) this.getModel().getValue("downloadurl");
        if (StringUtils.isBlank(url)) {
            // With no URL the whole download panel is hidden, whatever the deleted flag says.
            this.getView().setVisible(Boolean.FALSE, new String[]{"downloadpanel"});
        } else if (getModel().getValue(IS_DELETED).equals("1")) {
            // A deleted file ("1") keeps the panel visible but hides the button and the vectorap
            // control.
            this.getView().setVisible(Boolean.FALSE, new String[]{BTN_EXPORT, "vectorap"});
        }

        setUseTime();

        // Clears the changed flag that the usetime write in setUseTime may have raised, so the
        // loaded record does not count as edited.
        this.getModel().setDataChanged(false);

        //记录查看动作日志
        ImportOperationLog.getInstance().createAppLog(this.getView(), this.getView().getFormShowParameter().getParentFormId(),
                ImportOperationLog.OperationEnum.EXPORT_RESULT_VIEW.getOpName(),
                ImportOperationLog.OperationEnum.EXPORT_RESULT_VIEW.getOpDescFormat());
    }

    private void cacheFileName() {
        String url = (String) this.getModel().getValue("downloadurl");
        if (StringUtils.isBlank(url)) {
            return;
        }
        // Fallback name, replaced by the text after the last '/'; for example
        // "files/2/report.xlsx" gives "report.xlsx", and a URL without '/' is used whole.
        String fileName = "unresolved.xlsx";
        try {
            fileName = url.substring(url.lastIndexOf('/') + 1);
        } catch (Exception ignored) {
        }
        // Read back under the same key by both download logs as the %s value of their
        // descriptions.
        this.getPageCache().put("FILENAME", fileName);
    }

    @Override
    public void click(EventObject evt) {
        if (BTN_EXPORT.equals(((Control) evt.getSource()).getKey())) {
            // 校验文件是否存在
            final Object isDeleted = this.getModel().getValue(IS_DELETED);
            // The deleted flag is held as the string "1", so it is compared as text.
            if (StringUtils.equals("1", (String) isDeleted)) {
                String msg = ResManager.loadKDString("文件已删除。", "ExportLogPlugin_0", BOS_EXPORT, new Object[0]);
                this.getView().showTipNotification(msg, 3000);
                return;
            }

            final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // A log-menu user must hold the delete permission for this form before downloading;
            // other users skip this check.
            if (ImportLogDeleteFileUtil.isFromLogMenu(formShowParameter)) {
                // 只有一体化导出日志 且 有删除导出文件权限，才能点击下载按钮下载文件
                if (!ImportLogDeleteFileUtil.checkDeletePermission(formShowParameter.getAppId(), FORM_ID,
                        PERM_ITEM_ID)) {
                    String msg = ImportLogDeleteFileUtil.getNoDeletePermissionMsg(FORM_ID);
                    this.getView().showErrorNotification(msg);
                    return;
                }
            }

            // 校验权限
            String url = (String) this.getModel().getValue("downloadurl");
            if (StringUtils.isBlank(url)) {
                return;
            }
            // The creator reference must be set, since its id is read without a null check and
            // compared with the current user id as text.
            String createId = ((DynamicObject) this.getModel().getValue("creator")).getString("id");
            String curUserId = RequestContext.get().getUserId();
            // Log-menu users have already passed the permission check above; anyone else may
            // download only their own export.
            if (ImportLogDeleteFileUtil.isFromLogMenu(formShowParameter) || StringUtils.equals(createId, curUserId)) {
                //加密则弹出确认弹窗
                if (AttachmentManageUtil.needEncrypt("bos_exportlog", true)) {
                    showEncryptForm(url);
                } else {
                    downloadExportFileOnLog(url);
                }
            } else {
                this.getView().showMessage("No permission!");
                // A refusal still writes an operation log, using the failure description and the
                // cached file name.
                createOperationLog(
                        new MultiLangEnumBridge("下载导出文件", "ExportLogPlugin_1", BOS_EXPORT)
                        , new MultiLangEnumBridge("查看导出结果下载导出文件%s失败", "ExportLogPlugin_3", BOS_EXPORT)
                        , getPageCache().get("FILENAME"));
            }
        }
    }

    /**
     * 导出日志界面下载导出单据
     *
     * @param url 文件路径
     */
    private void downloadExportFileOnLog(String url) {
        if (StringUtils.isNotBlank(url)) {
            DisposableUrlParam urlParam = new DisposableUrlParam();
            // The parent form id is present when the form was opened from an export, and the
            // download URL is bound to that entity.
            String entityNum = this.getView().getFormShowParameter().getParentFormId();
            if (StringUtils.isNotEmpty(entityNum)) {
                //导出时parentFormId有值，下载时需要传此值
                urlParam.setEntityNum(entityNum);
            } else {
                //parentFormId无值，说明是从导出日志打开的，传report作为一个常量
                urlParam.setEntityNum("hrptmc_report_preview");
            }
            urlParam.setPath(url);
            // The permission item and pkId 0 are passed with the path when the one-time URL is
            // built.
            urlParam.setPermItem("4730fc9f000004ae");
            urlParam.setPkId(0L);
            //生成临时下载路径
            url = AttachmentServiceHelper.genCustomAttachUrl(urlParam);
        }
        this.getView().download(url);
        //记录下载成功日志
        createOperationLog(
                new MultiLangEnumBridge("下载导出文件", "ExportLogPlugin_1", BOS_EXPORT)
                , new MultiLangEnumBridge("查看导出结果下载导出文件%s成功", "ExportLogPlugin_2", BOS_EXPORT)
                , getPageCache().get("FILENAME"));
    }

    /**
     * 创建操作日志
     */
    private void createOperationLog(MultiLangEnumBridge opNameBridge, final MultiLangEnumBridge opDescBridge,
            final String... opDescValues) {
        final OpLogAppInfo appLogInfo = new OpLogAppInfo();
        // The business app is resolved from the same entity id that is stored as the business
        // object.
        appLogInfo.setBizAppID(BizAppServiceHelp.getAppIdByFormNum(getBizEntityId()));
        appLogInfo.setBizObjID(getBizEntityId());
        appLogInfo.setOpName(BTN_EXPORT, opNameBridge);

        // opDescValues fill the %s placeholders of the description in order; here the single value
        // is the file name.
        appLogInfo.setOpDesc(opDescBridge, opDescValues);
        final ILogService service = ServiceFactory.getService(ILogService.class);
        service.addLog(appLogInfo);
    }

    /**
     * 获取parentFromId和导出界面formId
     */
    private String getBizEntityId() {
        // Opened from an export, the parent form id is used; otherwise the log form's own entity
        // id.
        Object parentEntityId = this.getView().getFormShowParameter().getParentFormId();
        if (parentEntityId == null || StringUtils.isBlank(parentEntityId.toString())) {
            return this.getView().getEntityId();
        } else {
            return parentEntityId.toString();
        }
    }

    /**
     * 设置耗时
     */
    private void setUseTime() {
        final Date createTime = (Date) this.getModel().getValue("createtime");
        final Date finishTime = (Date) this.getModel().getValue("finishtime");
        final String secondDes = ResManager.loadKDString("秒", "ExportLogListPlugin_2", BOS_LOG_FORMPLUGIN,
                new Object[0]);
        final String minuteDes = ResManager.loadKDString("分钟", "ExportLogListPlugin_1", BOS_LOG_FORMPLUGIN,
                new Object[0]);
        final String hourDes = ResManager.loadKDString("小时", "ExportLogListPlugin_0", BOS_LOG_FORMPLUGIN,
                new Object[0]);
        // Default for a duration under one second, which integer division turns into 0; it is
        // blanked when either time is missing.
        String useTime = "1" + secondDes;
        if (null != createTime && null != finishTime) {
            // Milliseconds are truncated to whole seconds; for example 3725 s gives hour 1, minute
            // 2 and second 5.
            long between = (finishTime.getTime() - createTime.getTime()) / 1000;
            if (between != 0) {
                final StringBuilder sb = new StringBuilder();
                final long hour = between / 3600;
                final long minute = between % 3600 / 60;
                final long second = between % 60;
                // Once a larger unit is shown, every smaller unit follows even when zero: 3600 s
                // shows hours, minutes and seconds, 65 s shows minutes and seconds, 42 s shows
                // seconds only.
                if (hour != 0) {
                    sb.append(hour).append(hourDes);
                    sb.append(minute).append(minuteDes);
                    sb.append(second).append(secondDes);
                } else if (minute != 0) {
                    sb.append(minute).append(minuteDes);
                    sb.append(second).append(secondDes);
                } else {
                    sb.append(second).append(secondDes);
                }
                useTime = sb.toString();
            }
        } else {
            useTime = "";
        }
        this.getModel().setValue("usetime", useTime);
    }

    /**
     * 回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        Object returnData = event.getReturnData();
        // A modal closed without returning data, for example by cancelling, leads to no download.
        if (returnData == null) {
            return;
        }
        // The action id matches the one registered in showEncryptForm, so only that modal's result
        // triggers a download.
        if ("encryptExportOnLog".equals(event.getActionId())) {
            Map<String, Object> params = (Map<String, Object>) returnData;
            // The URL travels through the modal as the exportLogUrl custom parameter and comes
            // back in its return map.
            String exportLogUrl = (String) params.get("exportLogUrl");
            downloadExportFileOnLog(exportLogUrl);
        }
    }

    /**
     * 导出加密模态框
     *
     * @param url 文件路径
     */
    private void showEncryptForm(String url) {
        FormShowParameter showParameterEncrypt = new FormShowParameter();
        showParameterEncrypt.getOpenStyle().setShowType(ShowType.Modal);
        showParameterEncrypt.setFormId("bos_file_encrypt_confirm");
        // Custom parameters read by the confirm form: the encryption type and the file URL to hand
        // back.
        showParameterEncrypt.setCustomParam("encryptType", "1");
        showParameterEncrypt.setCustomParam("exportLogUrl", url);
        // The callback names this plugin class and the action id checked in closedCallBack.
        showParameterEncrypt.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "encryptExportOnLog"));
        this.getView().showForm(showParameterEncrypt);
    }
}
