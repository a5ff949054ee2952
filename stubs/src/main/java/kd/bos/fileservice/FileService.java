// Stand-in for the host's kd.bos.fileservice.FileService: files kept in a local folder.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Keeps files under a local folder (the system property standin.files, else a folder in the
 * temporary directory); a file's url is its path below that folder.
 */
public class FileService {
    private final Path root;

    FileService(Path root) {
        this.root = root;
    }

    private Path file(String url) {
        Path file = root.resolve(url.startsWith("/") ? url.substring(1) : url).normalize();
        if (!file.startsWith(root)) {
            throw new IllegalArgumentException("not a file service url: " + url);
        }
        return file;
    }

    /**
     * Keeps the item's content under its path and returns the url.
     */
    public String upload(FileItem item) {
        Path file = file(item.getPath());
        try {
            Files.createDirectories(file.getParent());
            Files.copy(item.getInputStream(), file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "/" + root.relativize(file).toString().replace('\\', '/');
    }

    public InputStream getInputStream(String url) {
        try {
            return Files.newInputStream(file(url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void delete(String url) {
        try {
            Files.deleteIfExists(file(url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
