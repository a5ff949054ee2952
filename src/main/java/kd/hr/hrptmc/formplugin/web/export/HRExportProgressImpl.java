/*
 * Reports an export's progress to the scheduler's task store. Each feedback call merges values
 * into one shared custom-data map and then writes the task id, progress, description and the whole
 * map through the task DAO, so later writes keep earlier keys such as total, complete,
 * downloadurl, logid or fail.
 */
package kd.hr.hrptmc.formplugin.web.export;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.schedule.executor.ExecutorService;

public class HRExportProgressImpl implements ExportProgress {
    private String taskId;
    private int progress;
    private String desc;
    private Map<String, Object> custData = new HashMap<>();

    public HRExportProgressImpl(String taskId) {
        this.taskId = taskId;
    }

    /**
     * complete is stored unchanged as the task progress and shown with a percent sign in the
     * description; e.g. total 200 and complete 50 give progress 50.
     */
    @Override
    public void feedbackProgress(final int total, final int complete) {
        this.progress = complete;
        custData.put("total", String.valueOf(total));
        custData.put("complete", String.valueOf(complete));
        this.desc = String.format(Locale.ROOT, ResManager
                .loadKDString("总数%1$s，已处理 %2$s %%。", "HRExportProgressImpl_0", "hrmp-hrptmc-formplugin"), total, complete);
        ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, progress, desc, custData);
    }

    /**
     * A null map adds nothing, but the current progress, description and data are still written
     * again.
     */
    @Override
    public void feedbackCustData(final Map<String, Object> data) {
        if (data != null) {
            custData.putAll(data);
        }
        ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, progress, desc, custData);
    }

    /**
     * Sets fail to true and adds the message, the two keys the progress dialog checks when the
     * task ends.
     */
    public void fail(final String failMessage) {
        Map<String, Object> data = new HashMap<>();
        data.put("fail", true);
        data.put("failmessage", failMessage);
        this.feedbackCustData(data);
    }

    @Override
    public void feedbackFileUrl(final String url) {
        Map<String, Object> data = new HashMap<>();
        data.put("downloadurl", url);
        this.feedbackCustData(data);
    }

    @Override
    public void feedbackLogId(final Object logId) {
        Map<String, Object> data = new HashMap<>();
        data.put("logid", logId);
        this.feedbackCustData(data);
    }

    /**
     * Writes only the custom data; progress and description stay as last reported.
     */
    @Override
    public void complete() {
        ExecutorService.getInstance().getObjectFactory().getTaskDao().updateCustomData(taskId, custData);
    }
}
