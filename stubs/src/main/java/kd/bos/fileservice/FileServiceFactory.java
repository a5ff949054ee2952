// Stand-in for the host's kd.bos.fileservice.FileServiceFactory.
package kd.bos.fileservice;

import java.nio.file.Path;

/**
 * The file services.
 */
public final class FileServiceFactory {
    private static final FileService ATTACHMENTS = new FileService(Path.of(System.getProperty("standin.files",
            Path.of(System.getProperty("java.io.tmpdir"), "standin-files").toString())).toAbsolutePath().normalize());

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return ATTACHMENTS;
    }
}
