/*
 * Feeds ReportFileSourceCsvReader a UTF-8 CSV held in memory and records each ICsvHandler callback
 * as text. It checks that startDocument comes first, that every record follows in file order and
 * that endDocument comes last.
 */
package kd.hr.hrptmc.formplugin.web.filesource.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;

class ReportFileSourceCsvReaderTest {

    @Test
    void recordsReachHandlerInOrderBetweenStartAndEnd() {
        List<String> events = new ArrayList<>();
        // The quoted "Li, Lei" must stay one field. The header line is expected as an ordinary
        // record, not skipped.
        String csv = "name,age\n\"Li, Lei\",30\n王芳,41\n";
        new ReportFileSourceCsvReader().read(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)),
            new ICsvHandler() {
                @Override
                public void startDocument(CSVParser csvParser) {
                    events.add("start");
                }

                @Override
                public void handle(CSVRecord csvRecord) {
                    // Joining the fields with | keeps their boundaries visible, so a wrongly split
                    // quoted field would show up as an extra segment.
                    events.add(String.join("|", csvRecord.toList()));
                }

                @Override
                public void endDocument() {
                    events.add("end");
                }
            });
        assertEquals(List.of("start", "name|age", "Li, Lei|30", "王芳|41", "end"), events);
    }
}
