// Stand-in for the host's kd.bos.form.events.ClosedCallBackEvent.
package kd.bos.form.events;

import java.util.EventObject;

/**
 * Raised on the opener when a child form it opened with a close callback closes.
 */
public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
