// Stand-in for the host's kd.bos.form.control.TreeView: a tree of nodes.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    private boolean multi;

    /**
     * What the user selected in the tree.
     */
    public static class TreeState {
        private final List<String> selectedNodeId = new ArrayList<>();
        private final List<String> checkedNodeIds = new ArrayList<>();
        private final Map<String, TreeNode> nodes = new LinkedHashMap<>();

        public List<String> getSelectedNodeId() {
            return selectedNodeId;
        }

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }

        /**
         * The selected nodes, each as its "id", "parentid" and "text".
         */
        public List<Map<String, Object>> getSelectedNodes() {
            List<Map<String, Object>> selected = new ArrayList<>();
            for (String id : selectedNodeId) {
                TreeNode node = nodes.get(id);
                Map<String, Object> values = new LinkedHashMap<>();
                values.put("id", id);
                values.put("parentid", node == null ? "" : node.getParentid());
                values.put("text", node == null ? null : node.getText());
                selected.add(values);
            }
            return selected;
        }

        private void addNode(TreeNode node) {
            nodes.put(node.getId(), node);
            if (node.getChildren() != null) {
                node.getChildren().forEach(this::addNode);
            }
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

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setRootVisible(boolean rootVisible) {
        record("root visible " + rootVisible);
    }

    /**
     * Opens the node.
     */
    public void expand(String nodeId) {
        record("expand " + nodeId);
    }

    public void addNode(TreeNode node) {
        treeState.addNode(node);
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
        treeState.checkedNodeIds.clear();
        treeState.nodes.clear();
    }

    public void uncheckNodes(List<String> nodeIds) {
        treeState.checkedNodeIds.removeAll(new ArrayList<>(nodeIds));
    }

    public void focusNode(TreeNode node) {
        treeState.selectedNodeId.clear();
        treeState.selectedNodeId.add(node.getId());
        record("focus " + node.getId());
    }

    /**
     * The user clicks the node of that id; in a tree that selects several, the ids given,
     * separated by spaces, are selected and the first is clicked.
     */
    @Override
    public void input(String nodeIds) {
        String nodeId = multi ? nodeIds.trim().split("\\s+")[0] : nodeIds;
        treeState.selectedNodeId.clear();
        treeState.selectedNodeId.addAll(multi ? Arrays.asList(nodeIds.trim().split("\\s+")) : List.of(nodeId));
        TreeNodeEvent event = new TreeNodeEvent(this, nodeId);
        new ArrayList<>(clickListeners).forEach(listener -> listener.treeNodeClick(event));
    }
}
