// Stand-in for the host's kd.bos.form.attachment.util.AttachmentManageUtil: file settings.
package kd.bos.form.attachment.util;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Reads whether downloaded files are encrypted: the platform's parameter (app "bos") exportencrypt.
 */
public final class AttachmentManageUtil {
    private AttachmentManageUtil() {
    }

    public static boolean needEncrypt(String entityId, boolean export) {
        Map<String, Object> parameters = SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam("bos", RequestContext.get().getOrgId()));
        return export && Boolean.TRUE.equals(parameters.get("exportencrypt"));
    }
}
