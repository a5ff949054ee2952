// Stand-in for the host's kd.bos.servicehelper.AttachmentServiceHelper: download links of files.
package kd.bos.servicehelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.url.UrlService;

/**
 * Makes the links that download files of the file service.
 */
public final class AttachmentServiceHelper {
    private AttachmentServiceHelper() {
    }

    /**
     * A download link for the file at the parameter's path, for that entity's record.
     */
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        return UrlService.getDomainContextUrl() + "/attachment/download.do?path="
                + URLEncoder.encode(param.getPath(), StandardCharsets.UTF_8) + "&entity=" + param.getEntityNum()
                + "&pkid=" + param.getPkId();
    }
}
