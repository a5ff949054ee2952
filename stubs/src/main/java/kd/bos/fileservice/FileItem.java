// Stand-in for the host's kd.bos.fileservice.FileItem: a file to upload.
package kd.bos.fileservice;

import java.io.InputStream;

/**
 * A file's name, the path it is kept under, and its content.
 */
public class FileItem {
    private final String fileName;
    private final String path;
    private final InputStream inputStream;

    public FileItem(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
