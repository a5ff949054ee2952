/*
 * Lets the user pick an analysis object from a flat tree and return its id to the calling page.
 * The tree lists enabled, non-template records of "hrptmc_analyseobject", newest first, as leaves
 * under one root, and is rebuilt on search with a name-or-number filter. Clicking a node, or
 * preselecting one through the "anObjId" custom parameter, fills the parameter and field entries
 * through AnObjTreeF7PageUtil.buildEntries. The "rtnanobjid" operation sends the first selected id
 * to the parent as "anObjId", passes the cached table name up, and closes the page.
 */
package kd.hr.hrptmc.formplugin.web.preindex;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;
import kd.hr.hrptmc.formplugin.web.util.AnObjTreeF7PageUtil;

/**
 * 分析对象选择界面
 * 
 */
public class SelectAnObjTreeF7Plugin extends HRDynamicFormBasePlugin
    implements PresetIndexConstants, TreeNodeQueryListener, TreeNodeClickListener, SearchEnterListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // add tree view node query and click event listener
        TreeView treeView = (TreeView)this.getView().getControl("treeview");
        // Node clicks fill the entries. Node queries are also routed here, though every node is
        // already loaded as a leaf.
        treeView.addTreeNodeClickListener(this);
        treeView.addTreeNodeQueryListener(this);

        // add search event listener
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // buildTreeNodes appends its own filters to this list, so a fresh list is passed on each
        // build.
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(10);
        // initialize tree data
        buildTreeNodes(qFilters);
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        customcontrol.setData(dataMap);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent treeNodeEvent) {
        // 节点点击事件，构建分析对象参数与字段
        String nodeId = (String)treeNodeEvent.getNodeId();
        // Node ids are analysis object ids, so the click loads that object's parameters and
        // fields.
        AnObjTreeF7PageUtil.buildEntries(nodeId, this.getModel(), this.getView());
    }

    @Override
    public void search(SearchEnterEvent event) {
        Search source = (Search)event.getSource();
        String key = source.getKey();
        String searchText = event.getText();
        if (HRStringUtils.equals(key, "searchap")) {
            // process search event
            List<QFilter> qFilters = Lists.newArrayListWithCapacity(10);
            // Empty search text rebuilds the full tree with only the enable and template filters.
            if (HRStringUtils.isEmpty(searchText)) {
                buildTreeNodes(qFilters);
            } else {
                // process filter
                qFilters.add(QFilter.likeUnEscape("name", searchText).or(QFilter.likeUnEscape("number", searchText)));
                buildTreeNodes(qFilters);
            }
        }
    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent event) {
        event.getSource();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String opKey = evt.getOperateKey();
        if ("rtnanobjid".equals(opKey)) {
            TreeView treeView = (TreeView)this.getView().getControl("treeview");
            // Only the first selected node is returned. Its id is the object id string, which is
            // parsed to Long for the parent.
            List<String> selectedNodeId = treeView.getTreeState().getSelectedNodeId();
            if (CollectionUtils.isEmpty(selectedNodeId)) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("未选择分析对象。", "ReportPresetIndexEdit_9",
                        "hrmp-hrptmc-formplugin", new Object[] {}));
                return;
            }
            Map<String, Long> param = new HashMap<String, Long>(1);
            param.put("anObjId", Long.parseLong(selectedNodeId.get(0)));

            // Hands the table name cached here as "lastTableName" to the parent under "tableName"
            // before returning data.
            this.getView().getParentView().getPageCache().put("tableName", this.getPageCache().get("lastTableName"));
            // Records in this page's cache that the page closed through a confirmed return.
            this.getPageCache().put("option", "ok");
            this.getView().returnDataToParent(param);
            this.getView().close();
        }
    }

    private void buildTreeNodes(List<QFilter> qFilters) {

        // 只选择启用的分析对象
        QFilter enableFilter = new QFilter("enable", "=", '1');
        // The enable flag is compared with the character '1'.
        qFilters.add(enableFilter);

        // 排除模板
        qFilters.add(new QFilter("objecttype", "!=", "template"));
        TreeView treeView = (TreeView)this.getView().getControl("treeview");
        // A synthetic root with id "0" and no parent holds every object node as a direct child.
        TreeNode root = new TreeNode(null, "0", "", true);
        root.setIsOpened(true);
        // Clears the previous tree so that a search replaces the nodes instead of adding to them.
        treeView.deleteAllNodes();

        // 查询分析对象信息
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_analyseobject");
        DynamicObject[] anoObjs =
            helper.query("id, name, number, objecttype", qFilters.toArray(new QFilter[0]), "createtime desc");
        List<TreeNode> nodes = Lists.newArrayListWithCapacity(10);
        TreeNode focusNode = null;
        Object anObjId = this.getView().getFormShowParameter().getCustomParam("anObjId");
        // When no "anObjId" was passed, this becomes the text "null", which matches no record id,
        // so nothing is focused.
        String anObjIdStr = String.valueOf(anObjId);
        for (DynamicObject anoObj : anoObjs) {
            String name = anoObj.getString("name");
            String number = anoObj.getString("number");
            String objectType = anoObj.getString("objecttype");
            String text;
            // 分析对象名称
            if (HRStringUtils.equals(objectType, "filesource")) {
                text = name;
            } else {
                text = name + " | " + number;
            }
            // 构造分析对象节点
            TreeNode currNode = new TreeNode(root.getId(), anoObj.getString("id"), text, false);

            currNode.setLeaf(true);
            // 定位当前指标已选择的分析对象
            if (StringUtils.equals(anObjIdStr, anoObj.getString("id"))) {
                focusNode = currNode;
            } else {
                // 文件来源的分析对象只在被当前指标选择时展示
                if (HRStringUtils.equals(objectType, "filesource")) {
                    continue;
                }
            }
            nodes.add(currNode);
        }
        root.setChildren(nodes);
        treeView.addNode(root);
        // 定位当前指标已选择的分析对象
        if (focusNode != null) {
            // The preselected object is focused and its entries are built. A search that filters
            // it out skips both.
            treeView.focusNode(focusNode);
            // 构造分析对象参数与字段
            AnObjTreeF7PageUtil.buildEntries(anObjIdStr, this.getModel(), this.getView());
        }

        this.getView().updateView("treeview");
        // The rebuilt tree is stored as JSON under "rootNode" in this page's cache.
        this.getPageCache().put("rootNode", SerializationUtils.toJsonString(root));
    }
}
