package kd.hr.hrptmc.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;

/**
 * Moves an uploaded import file between the file service and a local temporary folder.
 */
public class ImportFileUtil {

    private static final String TEMP_FOLDER = "hrptmc-import";

    private ImportFileUtil() {
    }

    /**
     * Copies the file at the file service url to a local temporary file and returns its path.
     */
    public static String downloadTempFileForSource(String url) throws IOException {
        Path folder = Files.createDirectories(tempFolder());
        // Keeps the text after the last '/'. A url without '/' is kept whole, and one ending in
        // '/' gives an empty name.
        String name = url.substring(url.lastIndexOf('/') + 1);
        // The fresh id prefix keeps two downloads of the same name apart, for example "123_a.xlsx"
        // and "124_a.xlsx".
        Path local = folder.resolve(ID.genLongId() + "_" + name);
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url)) {
            Files.copy(in, local, StandardCopyOption.REPLACE_EXISTING);
        }
        return local.toString();
    }

    /**
     * Copies the uploaded file at the url to a file of the server's own in the file service and
     * returns that file's url.
     */
    public static String downloadTempFile(String url) throws IOException {
        String name = url.substring(url.lastIndexOf('/') + 1);
        FileService service = FileServiceFactory.getAttachmentFileService();
        try (InputStream in = service.getInputStream(url)) {
            // Each copy goes under its own id folder, so uploads of one file name do not overwrite
            // each other.
            return service.upload(new FileItem(name, "hrptmc/import/" + ID.genLongId() + "/" + name, in));
        }
    }

    /**
     * The file of that name in the temporary import folder, so a path cannot reach elsewhere; an
     * empty path gives the folder itself.
     */
    public static String checkUrl(String localPath) {
        // Only the last path element is kept, so "../../x.xlsx" resolves to x.xlsx inside the
        // import folder. A null path throws.
        Path name = Path.of(localPath).getFileName();
        return (name == null ? tempFolder() : tempFolder().resolve(name.toString())).toString();
    }

    /**
     * Puts the local file in the file service under the given name and returns its url as
     * "serverUrl" and "clientUrl"; the local file is deleted.
     */
    public static Map<String, String> uploadFile(String fileName, String localPath) throws IOException {
        File file = new File(checkUrl(localPath));
        FileService service = FileServiceFactory.getAttachmentFileService();
        String url;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            url = service.upload(new FileItem(fileName, "hrptmc/filesource/" + ID.genLongId() + "/" + fileName, in));
        }
        // Reached only after the upload returned. A failed read or upload throws first and leaves
        // the local file in place.
        Files.deleteIfExists(file.toPath());
        Map<String, String> result = new HashMap<>(2);
        // Both keys carry the same file service url.
        result.put("serverUrl", url);
        result.put("clientUrl", url);
        return result;
    }

    private static Path tempFolder() {
        // Absolute and normalized, so every path built on it has one form whatever the working
        // directory is.
        return Path.of(System.getProperty("java.io.tmpdir"), TEMP_FOLDER).toAbsolutePath().normalize();
    }
}
