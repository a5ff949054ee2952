// Stand-in for the host's kd.bos.form.control.events.TreeNodeClickListener.
package kd.bos.form.control.events;

/**
 * Hears clicks on tree nodes.
 */
public interface TreeNodeClickListener {
    void treeNodeClick(TreeNodeEvent event);
}
