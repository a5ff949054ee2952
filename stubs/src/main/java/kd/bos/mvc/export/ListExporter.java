// Stand-in for the host's kd.bos.mvc.export.ListExporter.
package kd.bos.mvc.export;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Formats what an export threw for the user.
 */
public final class ListExporter {
    private ListExporter() {
    }

    /**
     * The throwable with its stack trace.
     */
    public static String formatException(Throwable throwable) {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
