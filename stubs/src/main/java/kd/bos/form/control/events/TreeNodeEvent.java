// Stand-in for the host's kd.bos.form.control.events.TreeNodeEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Raised on a node of a tree.
 */
public class TreeNodeEvent extends EventObject {
    private final Object nodeId;

    public TreeNodeEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
