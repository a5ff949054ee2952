// Stand-in for the host's kd.bos.form.util.ImportOperationLog: the operation log of imports and exports.
package kd.bos.form.util;

import kd.bos.form.IFormView;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * Logs what a user does with import and export results.
 */
public final class ImportOperationLog {
    private static final ImportOperationLog INSTANCE = new ImportOperationLog();

    /**
     * The logged operations, with their name and description.
     */
    public enum OperationEnum {
        EXPORT_RESULT_VIEW("查看导出结果", "查看导出结果");

        private final String opName;
        private final String opDescFormat;

        OperationEnum(String opName, String opDescFormat) {
            this.opName = opName;
            this.opDescFormat = opDescFormat;
        }

        public String getOpName() {
            return opName;
        }

        public String getOpDescFormat() {
            return opDescFormat;
        }
    }

    private ImportOperationLog() {
    }

    public static ImportOperationLog getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the operation on the object (the view's own entity when none is named).
     */
    public void createAppLog(IFormView view, String bizObjId, String opName, String opDesc) {
        String objId = bizObjId == null || bizObjId.trim().isEmpty() ? view.getEntityId() : bizObjId;
        OpLogAppInfo info = new OpLogAppInfo();
        info.setBizAppID(BizAppServiceHelp.getAppIdByFormNum(objId));
        info.setBizObjID(objId);
        info.setOpName(opName);
        info.setOpDescription(opDesc);
        ServiceFactory.getService(ILogService.class).addLog(info);
    }
}
