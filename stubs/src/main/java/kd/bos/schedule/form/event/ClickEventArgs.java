// Stand-in for the host's kd.bos.schedule.form.event.ClickEventArgs: a click on a task of the task list.
package kd.bos.schedule.form.event;

/**
 * The click; a handler that is done with the task asks for it to leave the list.
 */
public class ClickEventArgs {
    private boolean clearTask;

    public boolean isClearTask() {
        return clearTask;
    }

    public void setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
    }
}
