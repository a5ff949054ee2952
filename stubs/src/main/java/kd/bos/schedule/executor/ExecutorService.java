// Stand-in for the host's kd.bos.schedule.executor.ExecutorService: the scheduler's task records.
package kd.bos.schedule.executor;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.schedule.api.TaskInfo;
import standin.Tasks;

/**
 * Reaches the records of the dispatched tasks, where a running task writes its progress.
 */
public final class ExecutorService {
    private static final ExecutorService INSTANCE = new ExecutorService();
    private final TaskDao taskDao = new TaskDao();

    private ExecutorService() {
    }

    public static ExecutorService getInstance() {
        return INSTANCE;
    }

    public ExecutorService getObjectFactory() {
        return this;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

    /**
     * Writes a task's progress and custom data.
     */
    public static final class TaskDao {
        public void updateProgress(String taskId, int progress, String desc, Map<String, Object> data) {
            TaskInfo task = Tasks.task(taskId);
            synchronized (task) {
                task.setProgress(progress);
                task.setDesc(desc);
                task.setData(JSON.toJSONString(data));
            }
        }

        public void updateCustomData(String taskId, Map<String, Object> data) {
            TaskInfo task = Tasks.task(taskId);
            synchronized (task) {
                task.setData(JSON.toJSONString(data));
            }
        }
    }
}
