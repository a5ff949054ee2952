/*
 * Lets the user split a report's fields between two trees: the left tree holds unselected fields
 * and the right tree holds selected ones. The selection is a DisplaySchemeInfo held as JSON in the
 * page cache. beforeBindData copies the caller's report configuration and existing selection into
 * the cache, then builds both trees from them. The moveright and moveleft operations change the
 * cached selection from the checked tree nodes and rebuild both trees. The enter operation hands
 * the selection JSON back to the parent. Each tree's root is also cached as JSON under the tree's
 * key, the same key the search handler passes with the page cache to TreeViewSearchTool.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.util.TreeViewSearchTool;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;

/**
 * @Description: 显示方案设置
 **/
public class SetDisplaySchemePlugin extends AbstractFormPlugin implements SearchEnterListener {
    private static final String LEFT_TREE = "lefttree";
    private static final String RIGHT_TREE = "righttree";
    private static final String LEFT_SEARCH = "leftsearchap";
    private static final String RIGHT_SEARCH = "rightsearchap";
    private static final String ROOT = "ROOT";
    /**
     * These three keys serve both as the ids of the group nodes and as the parent id of every
     * field node under them. addDisplaySchemeField reads a node's parent id to decide which
     * selection list gets the field.
     */
    private static final String ROW_FIELD = "rowField";
    private static final String COL_FIELD = "colField";
    private static final String IDX_FIELD = "idxField";
    private static final String PARENT_ID = "parentid";
    /**
     * Both cache keys equal the custom parameter names the caller passes in, so beforeBindData can
     * copy each value under the same name.
     */
    private static final String CACHE_REPORT_HEAD = "reportHeadRowAndColCfgInfo";
    private static final String CACHE_DISPLAY_SCHEME = "displaySchemeInfo";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Both values go into the page cache before initTree runs, because initTree and the move
        // operations read only the cache. Later moves overwrite the selection entry, so edits
        // survive between requests.
        getPageCache().put(CACHE_REPORT_HEAD, (String) getView().getFormShowParameter().getCustomParam(CACHE_REPORT_HEAD));
        getPageCache().put(CACHE_DISPLAY_SCHEME, (String) getView().getFormShowParameter().getCustomParam(CACHE_DISPLAY_SCHEME));
        initTree();
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // 报表为查看态时，页面同步置为查看态
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String reportStatus = (String) parameter.getCustomParam("reportStatus");
        // Only VIEW is applied to the page; any other status leaves it unchanged. The equals check
        // also means valueOf only ever receives a known constant name.
        if (StringUtils.isNotEmpty(reportStatus) && OperationStatus.VIEW.toString().equals(reportStatus)) {
            parameter.setStatus(OperationStatus.valueOf(reportStatus));
        }
    }

    private void initTree() {
        TreeView leftTreeView = this.getView().getControl(LEFT_TREE);
        // Clearing first is needed because initTree runs again after every move; without it, nodes
        // would be appended twice.
        leftTreeView.deleteAllNodes();
        leftTreeView.setMulti(true);
        leftTreeView.setRootVisible(false);
        // The root has an empty parent id and is hidden by setRootVisible(false), so its group
        // children show as top-level nodes.
        TreeNode leftRootNode = new TreeNode("", ROOT, ResManager.loadKDString("维度字段", "SetDisplaySchemePlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));
        TreeView rightTreeView = this.getView().getControl(RIGHT_TREE);
        rightTreeView.deleteAllNodes();
        rightTreeView.setMulti(true);
        rightTreeView.setRootVisible(false);
        TreeNode rightRootNode = new TreeNode("", ROOT, ResManager.loadKDString("维度字段", "SetDisplaySchemePlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));

        // 已选维度字段
        DisplaySchemeInfo displaySchemeInfo = getDisplaySchemeInfo();
        // 报表格式编辑器页面获取的报表配置信息
        String reportHeadRowAndColCfgInfo = getPageCache().get(CACHE_REPORT_HEAD);
        // Without a report configuration, both trees keep only their hidden root, and that empty
        // root is still cached at the end.
        if (StringUtils.isNotEmpty(reportHeadRowAndColCfgInfo)) {
            // 已选字段
            Set<String> selectedFields = Stream.concat(displaySchemeInfo.getSelectedRowField().stream(), displaySchemeInfo.getSelectedIdxField().stream())
                .collect(Collectors.toSet());

            ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo = SerializationUtils.fromJsonString(reportHeadRowAndColCfgInfo, ReportHeadRowAndColCfgInfo.class);
            // A report with no columns gets a single row group. Each row's group name is added
            // only when its merge type is "0", and its children are handed to
            // FieldInfoUtil.recursive with a callback that adds each field it visits.
            if (CollectionUtils.isEmpty(rowAndColumnCfgInfo.getColumns())) {
                // 左树行维度节点
                TreeNode leftRowNode = new TreeNode(ROOT, ROW_FIELD, ResManager.loadKDString("行配置", "SetDisplaySchemePlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
                // 右树行维度节点
                TreeNode rightRowNode = new TreeNode(ROOT, ROW_FIELD, ResManager.loadKDString("行配置", "SetDisplaySchemePlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
                leftRootNode.addChild(leftRowNode);
                rightRootNode.addChild(rightRowNode);
                for (RowFieldInfo rowFieldInfo : rowAndColumnCfgInfo.getRows()) {
                    if ("0".equals(rowFieldInfo.getMergeType())) {
                        addNode(selectedFields, rowFieldInfo.getGroupName(), leftRowNode, rightRowNode, ROW_FIELD);
                    }
                    FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), (e -> addNode(selectedFields, e, leftRowNode, rightRowNode, ROW_FIELD)));

                }
                leftTreeView.addNode(leftRootNode);
                leftTreeView.expand(ROW_FIELD);
                rightTreeView.addNode(rightRootNode);
                rightTreeView.expand(ROW_FIELD);
            } else {
                // 左树行维度节点
                TreeNode leftRowNode = new TreeNode(ROOT, ROW_FIELD, ResManager.loadKDString("行维度", "SetDisplaySchemePlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
                // 右树行维度节点
                TreeNode rightRowNode = new TreeNode(ROOT, ROW_FIELD, ResManager.loadKDString("行维度", "SetDisplaySchemePlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
                leftRootNode.addChild(leftRowNode);
                rightRootNode.addChild(rightRowNode);
                for (RowFieldInfo rowFieldInfo : rowAndColumnCfgInfo.getRows()) {
                    // With columns present, rows are split by field type: type "1" goes to the row
                    // group here and type "2" goes to the indicator group below. Only one level of
                    // child fields is inspected, and other types are skipped.
                    if ("1".equals(rowFieldInfo.getGroupName().getType())) {
                        addNode(selectedFields, rowFieldInfo.getGroupName(), leftRowNode, rightRowNode, ROW_FIELD);
                    }
                    if (CollectionUtils.isNotEmpty(rowFieldInfo._getChildFields())) {
                        for (FieldInfo fieldInfo : rowFieldInfo._getChildFields()) {
                            if ("1".equals(fieldInfo.getType())) {
                                addNode(selectedFields, fieldInfo, leftRowNode, rightRowNode, ROW_FIELD);
                            }
                        }
                    }
                }
                // 左树列维度节点
                TreeNode leftColNode = new TreeNode(ROOT, COL_FIELD, ResManager.loadKDString("列维度", "SetDisplaySchemePlugin_3", "hrmp-hrptmc-formplugin", new Object[0]));
                leftRootNode.addChild(leftColNode);
                // 右树列维度节点
                TreeNode rightColNode = new TreeNode(ROOT, COL_FIELD, ResManager.loadKDString("列维度", "SetDisplaySchemePlugin_3", "hrmp-hrptmc-formplugin", new Object[0]));
                rightRootNode.addChild(rightColNode);
                for (FieldInfo fieldInfo : rowAndColumnCfgInfo.getColumns()) {
                    // Column fields are matched only against the selected column list, not against
                    // the merged row and indicator set.
                    addNode(displaySchemeInfo.getSelectedColField(), fieldInfo, leftColNode, rightColNode, COL_FIELD);
                }

                // 左树指标维度节点
                TreeNode leftIdxNode = new TreeNode(ROOT, IDX_FIELD, ResManager.loadKDString("指标", "SetDisplaySchemePlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
                leftRootNode.addChild(leftIdxNode);
                // 右树指标维度节点
                TreeNode rightIdxNode = new TreeNode(ROOT, IDX_FIELD, ResManager.loadKDString("指标", "SetDisplaySchemePlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
                rightRootNode.addChild(rightIdxNode);
                // This is a second pass over the same rows that picks out type "2" fields for the
                // indicator group. It uses the merged set, so one selection list serves both the
                // row and indicator groups.
                for (RowFieldInfo rowFieldInfo : rowAndColumnCfgInfo.getRows()) {
                    if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                        addNode(selectedFields, rowFieldInfo.getGroupName(), leftIdxNode, rightIdxNode, IDX_FIELD);
                    }
                    if (CollectionUtils.isNotEmpty(rowFieldInfo._getChildFields())) {
                        for (FieldInfo fieldInfo : rowFieldInfo._getChildFields()) {
                            if ("2".equals(fieldInfo.getType())) {
                                addNode(selectedFields, fieldInfo, leftIdxNode, rightIdxNode, IDX_FIELD);
                            }
                        }
                    }
                }
                leftTreeView.addNode(leftRootNode);
                leftTreeView.expand(ROW_FIELD);
                leftTreeView.expand(COL_FIELD);
                leftTreeView.expand(IDX_FIELD);
                rightTreeView.addNode(rightRootNode);
                rightTreeView.expand(ROW_FIELD);
                rightTreeView.expand(COL_FIELD);
                rightTreeView.expand(IDX_FIELD);
            }
        }
        // The whole root, including hidden group nodes, is cached as JSON under each tree's
        // control key.
        getPageCache().put(leftTreeView.getKey(), SerializationUtils.toJsonString(leftRootNode));
        getPageCache().put(rightTreeView.getKey(), SerializationUtils.toJsonString(rightRootNode));
    }

    /**
     * A field goes to the right tree when its number alias is in the selected set, and to the left
     * tree otherwise. A null or empty set puts every field on the left. For example, with selected
     * {"a","b"}, alias "b" lands on the right and alias "c" on the left.
     */
    private void addNode(Set<String> selectedFiled, FieldInfo fieldInfo, TreeNode leftNode, TreeNode rightNode, String parentId) {
        if (CollectionUtils.isNotEmpty(selectedFiled) && selectedFiled.contains(fieldInfo.getNumberAlias())) {
            rightNode.addChild(transferTreeNode(parentId, fieldInfo));
        } else {
            leftNode.addChild(transferTreeNode(parentId, fieldInfo));
        }
    }

    /**
     * The node id is the field's number alias and the parent id is the group key. Those ids are
     * what the move operations later read back from the selected node maps.
     */
    private TreeNode transferTreeNode(String parentId, FieldInfo fieldInfo) {
        return new TreeNode(parentId, fieldInfo.getNumberAlias(), fieldInfo.getDisplayName().getLocaleValue());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("moveright".equals(operateKey)) {
            // 右移按钮
            TreeView leftTreeView = this.getControl(LEFT_TREE);
            List<Map<String, Object>> selectedNodes = leftTreeView.getTreeState().getSelectedNodes();
            // With nothing checked, the cache is left alone and the trees are not rebuilt.
            if (!selectedNodes.isEmpty()) {
                // 获取已选择结果
                DisplaySchemeInfo displaySchemeInfo = getDisplaySchemeInfo();
                // 向已选结果增加已选维度字段
                addDisplaySchemeField(displaySchemeInfo, selectedNodes);
                // 缓存，重新刷新树
                this.getView().getPageCache().put(CACHE_DISPLAY_SCHEME, SerializationUtils.toJsonString(displaySchemeInfo));
                // Rebuilding is what moves the nodes: initTree reads the updated selection and
                // puts each field into the other tree.
                initTree();
            }

        } else if ("moveleft".equals(operateKey)) {
            TreeView rightTreeView = this.getControl(RIGHT_TREE);
            List<Map<String, Object>> selectedNodes = rightTreeView.getTreeState().getSelectedNodes();
            if (!selectedNodes.isEmpty()) {
                // 获取已选结果
                DisplaySchemeInfo displaySchemeInfo = getDisplaySchemeInfo();
                // 在已选结果移除维度字段
                removeDisplaySchemeField(displaySchemeInfo, selectedNodes);
                // 缓存，重新刷新树
                this.getView().getPageCache().put(CACHE_DISPLAY_SCHEME, SerializationUtils.toJsonString(displaySchemeInfo));
                initTree();
            }
        } else if ("enter".equals(operateKey)) {
            DisplaySchemeInfo displaySchemeInfo = getDisplaySchemeInfo();
            this.getView().returnDataToParent(SerializationUtils.toJsonString(displaySchemeInfo));
            this.getView().close();
        }
    }

    private void addDisplaySchemeField(DisplaySchemeInfo displaySchemeInfo, List<Map<String, Object>> selectedNodes) {
        for (Map<String, Object> node : selectedNodes) {
            // Nodes whose parent is not one of the three group ids are ignored. This includes a
            // checked group node, whose parent id is ROOT.
            String parentId = node.get(PARENT_ID).toString();
            if (ROW_FIELD.equals(parentId)) {
                displaySchemeInfo.getSelectedRowField().add(node.get("id").toString());
            } else if (COL_FIELD.equals(parentId)) {
                displaySchemeInfo.getSelectedColField().add(node.get("id").toString());
            } else if (IDX_FIELD.equals(parentId)) {
                displaySchemeInfo.getSelectedIdxField().add(node.get("id").toString());
            }
        }
    }

    private void removeDisplaySchemeField(DisplaySchemeInfo displaySchemeInfo, List<Map<String, Object>> selectedNodes) {
        for (Map<String, Object> node : selectedNodes) {
            String nodeId = node.get("id").toString();
            // A column node is removed only from the column list. Any other node id is removed
            // from both the row and indicator lists, since initTree checks both lists as one set.
            // For example, node "x" under idxField is removed from the row and indicator lists
            // alike.
            if (COL_FIELD.equals(node.get(PARENT_ID).toString())) {
                displaySchemeInfo.getSelectedColField().remove(nodeId);
            } else {
                displaySchemeInfo.getSelectedRowField().remove(nodeId);
                displaySchemeInfo.getSelectedIdxField().remove(nodeId);
            }
        }
    }

    /**
     * Each call deserializes a fresh object, so changes are lost unless written back to the cache,
     * as the move operations do. An empty cache entry yields a new empty DisplaySchemeInfo.
     */
    private DisplaySchemeInfo getDisplaySchemeInfo() {
        DisplaySchemeInfo displaySchemeInfo = null;
        String displaySchemeInfoStr = this.getView().getPageCache().get(CACHE_DISPLAY_SCHEME);
        if (StringUtils.isNotEmpty(displaySchemeInfoStr)) {
            displaySchemeInfo = SerializationUtils.fromJsonString(displaySchemeInfoStr, DisplaySchemeInfo.class);
        }
        if (null == displaySchemeInfo) {
            displaySchemeInfo = new DisplaySchemeInfo();
        }
        return displaySchemeInfo;
    }

    // region 查找
    @Override
    public void registerListener(EventObject evt) {
        // Both search boxes share this plugin's search method as their enter listener.
        super.registerListener(evt);
        Search leftSearch = this.getControl(LEFT_SEARCH);
        leftSearch.addEnterListener(this);
        Search rightSearch = this.getControl(RIGHT_SEARCH);
        rightSearch.addEnterListener(this);
    }

    @Override
    public void search(SearchEnterEvent evt) {
        Search search = (Search) evt.getSource();
        String searchText = evt.getText();
        // Any search event not from the left box is routed to the right tree.
        if (LEFT_SEARCH.equals(search.getKey())) {
            TreeView tv = this.getView().getControl(LEFT_TREE);
            TreeViewSearchTool.search(searchText, tv, getPageCache(), LEFT_TREE);
        } else {
            TreeView tv = this.getView().getControl(RIGHT_TREE);
            TreeViewSearchTool.search(searchText, tv, getPageCache(), RIGHT_TREE);
        }
    }
    // endregion
}
