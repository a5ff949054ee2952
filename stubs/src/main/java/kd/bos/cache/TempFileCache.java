// Stand-in for the host's kd.bos.cache.TempFileCache: files kept for a while to be downloaded.
package kd.bos.cache;

import java.io.InputStream;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * Keeps a temporary file in the file service under a folder of its own; the stand-in keeps it
 * for the whole run, whatever the timeout.
 */
public class TempFileCache {
    /**
     * Keeps the stream's content under the name and returns its url, relative to the domain.
     */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        String path = "tempfile/" + DBServiceHelper.genGlobalLongId() + "/" + name;
        String url = FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, path, in));
        return url.startsWith("/") ? url.substring(1) : url;
    }
}
