// Stand-in for the host's kd.bos.schedule.form.TaskClientProxy: the tasks a user watches.
package kd.bos.schedule.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

/**
 * The tasks handed to the background, with the page that shows each one's progress.
 */
public final class TaskClientProxy {
    private static final Map<String, JobFormInfo> TASKS = new ConcurrentHashMap<>();
    private static final Map<String, String> PROGRESS_PAGES = new ConcurrentHashMap<>();

    private TaskClientProxy() {
    }

    public static boolean isExistTask(String taskId) {
        return TASKS.containsKey(taskId);
    }

    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        TASKS.put(taskInfo.getId(), jobFormInfo == null ? new JobFormInfo() : jobFormInfo);
    }

    /**
     * Ties the task to the page that shows its progress (empty when none does).
     */
    public static void setProgressPageId(String taskId, String pageId) {
        if (taskId == null) {
            return;
        }
        PROGRESS_PAGES.put(taskId, pageId == null ? "" : pageId);
    }

    public static String getProgressPageId(String taskId) {
        return PROGRESS_PAGES.get(taskId);
    }

    /**
     * The task leaves the user's list.
     */
    public static void removeTask(String taskId) {
        TASKS.remove(taskId);
        PROGRESS_PAGES.remove(taskId);
    }
}
