// Stand-in for the host's kd.bos.svc.util.ImportLogDeleteFileUtil: rights on import and export files.
package kd.bos.svc.util;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Who may fetch or delete the files of the import and export logs.
 */
public final class ImportLogDeleteFileUtil {
    private ImportLogDeleteFileUtil() {
    }

    /**
     * Whether the form was opened from the export log list of the log menu.
     */
    public static boolean isFromLogMenu(FormShowParameter parameter) {
        return "bos_exportlog".equals(parameter.getParentFormId());
    }

    /**
     * Whether the current user may delete the form's files; the stand-in grants it to super users.
     */
    public static boolean checkDeletePermission(String appId, String formId, String permItemId) {
        return PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
    }

    public static String getNoDeletePermissionMsg(String formId) {
        return "无“" + formId + "”的“删除导出文件”权限，请联系管理员。";
    }
}
