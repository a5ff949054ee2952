// Stand-in for the HR base layer's kd.hr.hbp.formplugin.web.util.TreeViewSearchTool.
package kd.hr.hbp.formplugin.web.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

/**
 * Searches a tree whose root a form keeps in its page cache as JSON: the tree shows again with the
 * nodes whose text holds the search text, and the nodes above them.
 */
public final class TreeViewSearchTool {
    private TreeViewSearchTool() {
    }

    public static void search(String text, TreeView treeView, IPageCache pageCache, String cacheKey) {
        String rootJson = pageCache.get(cacheKey);
        if (rootJson == null) {
            return;
        }
        TreeNode root = SerializationUtils.fromJsonString(rootJson, TreeNode.class);
        treeView.deleteAllNodes();
        treeView.addNode(text == null || text.isEmpty() ? root : keep(root, text));
    }

    private static TreeNode keep(TreeNode node, String text) {
        List<TreeNode> children = new ArrayList<>();
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                TreeNode kept = keep(child, text);
                if (kept != null) {
                    children.add(kept);
                }
            }
        }
        boolean match = node.getText() != null && node.getText().contains(text);
        if (!match && children.isEmpty() && node.getParentid() != null && !node.getParentid().isEmpty()) {
            return null;
        }
        TreeNode copy = new TreeNode(node.getParentid(), node.getId(), node.getText());
        children.forEach(copy::addChild);
        return copy;
    }
}
