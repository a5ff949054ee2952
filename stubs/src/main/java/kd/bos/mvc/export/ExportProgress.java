// Stand-in for the host's kd.bos.mvc.export.ExportProgress: how an export reports back.
package kd.bos.mvc.export;

import java.util.Map;

/**
 * Receives an export's progress, custom data, file url and log id, and its end.
 */
public interface ExportProgress {
    void feedbackProgress(int total, int complete);

    void feedbackCustData(Map<String, Object> data);

    void feedbackFileUrl(String url);

    void feedbackLogId(Object logId);

    void complete();
}
