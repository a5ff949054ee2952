// Stand-in for the host's kd.bos.form.plugin.expt.ExportTaskClick: a click on a finished export task.
package kd.bos.form.plugin.expt;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;

/**
 * Handles a click on an export task the user handed to the background: once the task has ended,
 * the page that started it (else the main page) downloads the file the task fed back as its
 * "downloadurl", or shows why the task failed; the task then leaves the list.
 */
public class ExportTaskClick extends AbstractTaskClick {

    @Override
    public void click(ClickEventArgs e) {
        super.click(e);
        TaskInfo taskInfo = queryTask();
        IFormView view = getParentView() == null ? getMainView() : getParentView();
        if (taskInfo == null || !taskInfo.isTaskEnd() || view == null) {
            return;
        }
        Map<String, Object> data = taskInfo.getData() == null ? Map.of() : JSON.parseObject(taskInfo.getData());
        Object url = data.get("downloadurl");
        if (taskInfo.isFailure() || url == null) {
            view.showErrorNotification(String.valueOf(taskInfo.getFailureReason()));
        } else {
            view.download(url.toString());
        }
        e.setClearTask(true);
    }
}
