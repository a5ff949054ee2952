// Stand-in for the host's kd.bos.form.control.TreeView: a tree of nodes.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

/**
 * Shows the nodes a plug-in adds; the user clicks a node, which selects it.
 */
public class TreeView extends Control {
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeQueryListener> queryListeners = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    /**
     * What the user selected in the tree.
     */
    public static class TreeState {
        private final List<String> selectedNodeId = new ArrayList<>();

        public List<String> getSelectedNodeId() {
            return selectedNodeId;
        }
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        queryListeners.add(listener);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public void addNode(TreeNode node) {
        recordChange("node " + node.getId(), node.toString(), "node " + node);
    }

    public void addNodes(List<TreeNode> nodes) {
        nodes.forEach(this::addNode);
    }

    public void deleteNode(String nodeId) {
        record("delete " + nodeId);
    }

    /**
     * Opens the tree down to the node.
     */
    public void showNode(String nodeId) {
        record("show " + nodeId);
    }

    public void updateNode(TreeNode node) {
        record("node " + node);
    }

    public void deleteAllNodes() {
        treeState.selectedNodeId.clear();
    }

    public void focusNode(TreeNode node) {
        treeState.selectedNodeId.clear();
        treeState.selectedNodeId.add(node.getId());
        record("focus " + node.getId());
    }

    /**
     * The user clicks the node of that id.
     */
    @Override
    public void input(String nodeId) {
        treeState.selectedNodeId.clear();
        treeState.selectedNodeId.add(nodeId);
        TreeNodeEvent event = new TreeNodeEvent(this, nodeId);
        new ArrayList<>(clickListeners).forEach(listener -> listener.treeNodeClick(event));
    }
}
