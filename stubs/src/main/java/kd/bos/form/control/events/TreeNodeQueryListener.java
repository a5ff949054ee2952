// Stand-in for the host's kd.bos.form.control.events.TreeNodeQueryListener.
package kd.bos.form.control.events;

/**
 * Asked for a tree node's children when it is expanded.
 */
public interface TreeNodeQueryListener {
    void queryTreeNodeChildren(TreeNodeEvent event);
}
