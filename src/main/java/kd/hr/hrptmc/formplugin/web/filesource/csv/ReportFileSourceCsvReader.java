/*
 * Parses a UTF-8 stream in the default CSV format and feeds every record to an ICsvHandler.
 */
package kd.hr.hrptmc.formplugin.web.filesource.csv;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class ReportFileSourceCsvReader {

    public void read(InputStream inputStream, ICsvHandler handler) {
        try (InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
             CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT)) {

            // All records are read into memory first, so startDocument sees the final record
            // count. An exception thrown from handle skips endDocument.
            List<CSVRecord> records = csvParser.getRecords();
            handler.startDocument(csvParser);
            records.forEach(handler::handle);
            handler.endDocument();
        } catch (IOException e) {
            // IO failures are rethrown unchecked, and the reader and parser are closed either way.
            throw new RuntimeException(e);
        }
    }
}
