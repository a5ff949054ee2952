/*
 * Callback contract the CSV reader drives: startDocument once, handle for each record, then
 * endDocument.
 */
package kd.hr.hrptmc.formplugin.web.filesource.csv;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public interface ICsvHandler {
    void startDocument(CSVParser csvParser);

    void handle(CSVRecord csvRecord);

    void endDocument();
}
