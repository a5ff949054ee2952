/*
 * Writes a small UTF-8 CSV, uploads it through the analyse-object tree selector, switches to the
 * importing form and clicks the file-name label. The test passes when the printed download path
 * has a numeric folder followed by the uploaded file's name.
 */
package kd.hr.hrptmc.formplugin.web.filesource;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.hr.hrptmc.formplugin.web.HostScript;

/**
 * A click on the importing form's file name downloads the uploaded file.
 */
class ReportFileSourceImportingPluginTest {

    @TempDir
    Path folder;

    @Test
    void fileNameClickDownloadsTheUploadedFile() throws IOException {
        Path csv = Files.writeString(folder.resolve("clicked.csv"), "姓名\n张三\n", StandardCharsets.UTF_8);
        String out = HostScript.run("open hrptmc_selanobjtreef7", "upload fileupload " + csv,
                "switch hrptmc_filesourcimporting", "click lblfilename1", "wait");
        // (?s) lets .* run across the newlines of the multi-line output, and \d+ accepts any
        // numeric segment after /filesource/.
        assertTrue(out.matches("(?s).*\\[hrptmc_filesourcimporting] download /hrptmc/filesource/\\d+/clicked\\.csv\n.*"), out);
    }
}
