/*
 * Builds a selection dialog that shows HR clouds, their apps and up to two levels of each app's
 * menus as a tree. Beside the tree, a grid lists the rows of the focused node, and the dialog
 * returns the chosen app or menu to the calling form. On open, clouds and apps are loaded once,
 * and the HRBizMenuTreeNode list and the TreeNode list are both stored as JSON in the page cache.
 * Each tree click reads them back; for a known node, renderEntry adds any app menus not yet
 * loaded, redraws the tree, refills the grid and writes the enlarged lists back. The confirm
 * button looks up the focused row's tree id in the cached list and returns that node's returnData,
 * with the caller's name, number and rptManageId parameters added.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.publish;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.entity.HRBizMenuTreeNode;
import kd.hr.hrptmc.business.publish.GenMetaDataHelper;
import kd.hr.hrptmc.common.constant.publish.HRPublishConstants;

/**
 * @description 业务菜单选择面板
 */
public class HRBizMenuTreePlugin extends AbstractFormPlugin implements HRPublishConstants, TreeNodeClickListener, RowClickEventListener {

    private static final Log logger = LogFactory.getLog(HRBizMenuTreePlugin.class);

    @Override
    public void registerListener(EventObject evt) {
        // The control keys "confirm", "menutreeview" and "menuentryentity" must match the form
        // layout, or these lookups find no control.
        this.addClickListeners("confirm");
        TreeView menuTree = this.getView().getControl("menutreeview");
        menuTree.addTreeNodeClickListener(this);
        AbstractGrid grid = (AbstractGrid)this.getControl("menuentryentity");
        grid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // renderMenuTree already fills the tree and grid and caches both lists; this put stores
        // the same node list under "node_cache" again.
        List<HRBizMenuTreeNode> nodes = this.renderMenuTree();
        this.getPageCache().put("node_cache", SerializationUtils.toJsonString(nodes));
    }

    /**
     * Shared by the first load and every tree click. A null rootNode means a click, so the
     * rendered tree is replaced and the clicked node is focused. A non-null rootNode means the
     * first load, so nodes are added and the root is focused. Example: clicking an app with three
     * visible first-level menus gives four grid rows, the app first and then its menus.
     */
    private void renderEntry(List<HRBizMenuTreeNode> nodes,List<TreeNode> treeNodes, TreeNode rootNode, String treeId) {
        IDataModel model = this.getModel();
        // The grid is cleared before the lookup, so an unknown treeId leaves an empty grid rather
        // than the previous rows.
        model.deleteEntryData("menuentryentity");
        HRBizMenuTreeNode currentNode = nodes.stream().filter(node -> StringUtils.equals(treeId, node.getTreeId())).findFirst().orElse(null);
        if (null == currentNode) {
            return;
        }
        // Menus are built only on demand. A cloud click loads menus for all its apps, and an app
        // click loads them for that app alone. Root and menu nodes need nothing new, because menus
        // of both levels are created together with their app.
        if ("cloudnode".equalsIgnoreCase(currentNode.getLevel())) {
            this.buildCloudMenu(treeNodes, nodes, currentNode);
        } else if ("appnode".equalsIgnoreCase(currentNode.getLevel())) {
            this.buildAppMenu(treeNodes, nodes, currentNode);
        }

        TreeView menuTree = this.getView().getControl("menutreeview");
        // On a click, the rendered "allmenus" node is deleted and the full cached list, now
        // including any menus built above, is added again. The loop then focuses and shows the
        // first node whose id matches the clicked one.
        if (rootNode == null) {
            menuTree.deleteNode("allmenus");
            menuTree.addNodes(treeNodes);
            for (TreeNode treeNode : treeNodes) {
                if (HRStringUtils.equals(treeNode.getId(), treeId)) {
                    menuTree.focusNode(treeNode);
                    menuTree.showNode(treeNode.getId());
                    break;
                }
            }
        } else {
            // First load: the whole list is added, and the root is focused and shown.
            menuTree.addNodes(treeNodes);
            menuTree.focusNode(rootNode);
            menuTree.showNode("allmenus");
        }
        // Both caches are rewritten so the next click sees the menu nodes built above; otherwise a
        // later click would start from the old list and load those menus again.
        this.getPageCache().put("node_cache", SerializationUtils.toJsonString(nodes));
        this.getPageCache().put("treenode_cache", SerializationUtils.toJsonString(treeNodes));

        // Only direct children are taken: the root lists clouds, a cloud its apps, an app its
        // first-level menus, and a first-level menu its second-level menus.
        List<HRBizMenuTreeNode> bizMenuTreeNodes = nodes.stream().filter(node -> StringUtils.equals(treeId, node.getParentTreeId())).collect(Collectors.toList());
        // The root and clouds are never listed as their own row. A second-level menu has no
        // children, so it shows just itself.
        if ("appnode".equalsIgnoreCase(currentNode.getLevel()) || "firmenunode".equals(currentNode.getLevel()) || "secmenunode".equals(currentNode.getLevel())) {
            bizMenuTreeNodes.add(0, currentNode);
        }

        if (bizMenuTreeNodes.isEmpty()) {
            return;
        }
        // Rows are created in one batch and filled by index, so row i matches entry i. "leveltype"
        // keeps the raw level code that entryRowClick checks, and "treeid" keeps the key that
        // confirm uses to find the node.
        model.batchCreateNewEntryRow("menuentryentity", bizMenuTreeNodes.size());
        for (int i = 0; i < bizMenuTreeNodes.size(); i++) {
            HRBizMenuTreeNode node = bizMenuTreeNodes.get(i);
            model.setValue("level", getLevelName(node.getLevel()), i);
            model.setValue("leveltype", node.getLevel(), i);
            model.setValue("name", node.getName(), i);
            model.setValue("treeid", node.getTreeId(), i);
            model.setValue("pagenum", node.getPageNumber(), i);
        }
        this.getPageCache().put("treenode_cache", SerializationUtils.toJsonString(treeNodes));
    }

    /**
     * Maps a level code to its localized grid label. Any other code, including the root's
     * "allmenus", yields an empty string.
     */
    public String getLevelName(String level) {
        switch (level) {
            case "cloudnode":
                return ResManager.loadKDString("云节点", "HRBizMenuTreePlugin_0", "hrmp-hrptmc-formplugin");
            case "appnode":
                return ResManager.loadKDString("应用节点", "HRBizMenuTreePlugin_1", "hrmp-hrptmc-formplugin");
            case "firmenunode":
                return ResManager.loadKDString("一级菜单节点", "HRBizMenuTreePlugin_2", "hrmp-hrptmc-formplugin");
            case "secmenunode":
                return ResManager.loadKDString("二级菜单节点", "HRBizMenuTreePlugin_3", "hrmp-hrptmc-formplugin");
            default:
                return "";
        }
    }

    /**
     * 渲染并获取菜单树
     *
     * @return 树节点数据
     */
    private List<HRBizMenuTreeNode> renderMenuTree() {
        // Both lists start with the root "allmenus" and grow in step. Each TreeNode drawn in the
        // view has an HRBizMenuTreeNode with the same id carrying its level, ids and returnData.
        List<TreeNode> treeNodes = new ArrayList<>(10);
        List<HRBizMenuTreeNode> nodes = new ArrayList<>(10);
        String rootNodeTitle = ResManager.loadKDString("HR领域云", "HRBizMenuTreePlugin_4", "hrmp-hrptmc-formplugin");
        TreeNode rootNode = new TreeNode("", "allmenus", rootNodeTitle);
        treeNodes.add(rootNode);
        HRBizMenuTreeNode allTreeNode = new HRBizMenuTreeNode("allmenus", "", "allmenus", "allmenus",
                rootNodeTitle, "allmenus", "", null);
        nodes.add(allTreeNode);
        DynamicObject[] hrClouds = GenMetaDataHelper.queryHRClouds();
        List<Object> hrCloudIds = Arrays.stream(hrClouds).map(dy -> dy.getString("cloud.id")).collect(Collectors.toList());
        // 过滤云
        QFilter qFilter = new QFilter("id", "in", hrCloudIds);
        List<String> clouds = getSysRuntimeCloud(qFilter);
        // Tree order follows hrClouds. Each cached cloud JSON is parsed and matched by id, so an
        // HR cloud with no runtime apps produces no node. Example: cloud id "123" becomes tree id
        // "123_bizcldid" under "allmenus".
        for (DynamicObject hrCloud : hrClouds) {
            for (String cloud : clouds) {
                String bizCloudId = hrCloud.getString("cloud.id");
                String bizCloudName = hrCloud.getString("cloud.name");
                String bizCloudNumber = hrCloud.getString("cloud.number");
                String cloudTreeId = bizCloudId + "_bizcldid";
                JSONObject appAndCloudInfo = JSONObject.parseObject(cloud);
                JSONObject cloudInfo = appAndCloudInfo.getJSONObject("cloudinfo");

                String bizCloudIdStr = cloudInfo.getString("id");
                if (!StringUtils.equals(bizCloudIdStr, bizCloudId)) {
                    continue;
                }

                TreeNode cloudNode = new TreeNode("allmenus", cloudTreeId, bizCloudName);
                HRBizMenuTreeNode cloudTreeNode = new HRBizMenuTreeNode(cloudTreeId, "allmenus",
                        bizCloudId, bizCloudNumber, bizCloudName, "cloudnode", "", null);
                treeNodes.add(cloudNode);
                nodes.add(cloudTreeNode);

                // Cloud nodes carry null returnData; only app and menu nodes hold data that can be
                // returned.
                JSONArray appInfos = appAndCloudInfo.getJSONArray("appsinfo");
                handlerNodes(appInfos, treeNodes, nodes, cloudTreeId, bizCloudId, bizCloudNumber, bizCloudName);

            }
        }
        // Using the root as treeId fills the grid with one row per cloud and focuses the root.
        this.renderEntry(nodes, treeNodes,rootNode, "allmenus");
        return nodes;
    }

    /**
     * Adds one app node per appsinfo entry, each entry being a JSON string with id, number and
     * name. The tree id is the app id plus "_bizappid", placed under the cloud's tree id.
     * returnData holds the cloud and app fields that confirm returns and that buildOneMenu copies
     * into each menu's data.
     */
    private void handlerNodes(JSONArray appInfos, List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes,
                              String cloudTreeId, String bizCloudId, String bizCloudNumber, String bizCloudName) {
        for (int i = 0; i < appInfos.size(); i++) {
            JSONObject appInfo = JSONObject.parseObject(appInfos.getString(i));
            String bizAppId = appInfo.getString("id");
            String bizAppNumber = appInfo.getString("number");
            String bizAppName = appInfo.getString("name");
            String appTreeId = bizAppId + "_bizappid";
            TreeNode appNode = new TreeNode(cloudTreeId, appTreeId, bizAppName);
            treeNodes.add(appNode);
            Map<String, Object> appReturnData = new HashMap<>(16);
            appReturnData.put("level", "appnode");
            appReturnData.put("cloudid", bizCloudId);
            appReturnData.put("cloudnumber", bizCloudNumber);
            appReturnData.put("cloudname", bizCloudName);
            appReturnData.put("appid", bizAppId);
            appReturnData.put("appnumber", bizAppNumber);
            appReturnData.put("appname", bizAppName);
            HRBizMenuTreeNode appTreeNode = new HRBizMenuTreeNode(appTreeId, cloudTreeId, bizAppId,
                    bizAppNumber, bizAppName, "appnode", "", appReturnData);
            nodes.add(appTreeNode);
        }
    }

    /**
     * Loads menus for each app directly under the cloud that has no child node yet. An app whose
     * metadata is missing, or that has no visible top-level menu, never gains children, so it is
     * tried again on every click.
     */
    private void buildCloudMenu(List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes, HRBizMenuTreeNode node) {
        String treeId = node.getTreeId();
        List<HRBizMenuTreeNode> list = Lists.newArrayListWithExpectedSize(nodes.size());
        for (HRBizMenuTreeNode hrBizMenuTreeNode : nodes) {
            if(HRStringUtils.equals(hrBizMenuTreeNode.getParentTreeId(),treeId)){
                list.add(hrBizMenuTreeNode);
            }
        }
        for (HRBizMenuTreeNode hrBizMenuTreeNode : list) {
            boolean isExist = false;
            for (HRBizMenuTreeNode bizMenuTreeNode : nodes) {
                if(HRStringUtils.equals(bizMenuTreeNode.getParentTreeId(),hrBizMenuTreeNode.getTreeId())) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist){
                this.buildOneMenu(treeNodes, nodes, hrBizMenuTreeNode);
            }
        }
    }

    /**
     * Same guard for one app: menus load only when no node names the app as parent, so repeated
     * clicks do not add duplicates.
     */
    private void buildAppMenu(List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes, HRBizMenuTreeNode node) {
        boolean isExist = false;
        for (HRBizMenuTreeNode bizMenuTreeNode : nodes) if(HRStringUtils.equals(bizMenuTreeNode.getParentTreeId(),node.getTreeId())) {
            isExist = true;
            break;
        }
        if (!isExist) {
            this.buildOneMenu(treeNodes, nodes, node);
        }
    }

    /**
     * Expects an app node, whose returnData holds the cloud fields; cloud nodes have null
     * returnData. If the app metadata cannot be read, the error is logged and nothing is added.
     */
    private void buildOneMenu(List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes, HRBizMenuTreeNode node) {
        String bizAppId = node.getId();
        String bizAppName  = node.getName();
        String bizAppNumber = node.getNumber();
        String appTreeId = node.getTreeId();
        Map<String, Object> returnDataMap = node.getReturnData();
        String bizCloudId = (String) returnDataMap.get("cloudid");
        String bizCloudNumber = (String) returnDataMap.get("cloudnumber");
        String bizCloudName = (String) returnDataMap.get("cloudname");

        AppMetadata appMeta = null;
        try {
            appMeta = BizAppServiceHelp.getAppMetaByID(bizAppId);
        } catch (Exception e) {
            logger.info(String.valueOf(e));
        }
        if (appMeta == null) {
            return;
        }
        List<AppMenuElement> menus = appMeta.getAppMenus();
        Set<String> firstLevelMenuIdSets = Sets.newHashSetWithExpectedSize(menus.size());
        // Where the runtime menu cache knows a menu, its parent id replaces the one from the
        // metadata, so the level checks below follow that parent id.
        List<AppMenuInfo> menuInfos = AppMetadataCache.getAppMenusInfoByAppId(bizAppId);
        Map<String, AppMenuInfo> menuInfoMap = new HashMap<>(16);
        for (AppMenuInfo menuInfo:menuInfos){
            menuInfoMap.put(menuInfo.getId(),menuInfo);
        }
        for(AppMenuElement menu:menus){
            if(menuInfoMap.get(menu.getId()) != null){
                menu.setParentId(menuInfoMap.get(menu.getId()).getParentId());
            }
        }

        for (AppMenuElement menu : menus) {

            // Only menus whose visible flag is "true" or "1", case-insensitive, are listed; the
            // second level uses the same test.
            if (!"true".equalsIgnoreCase(menu.getVisible()) && !"1".equalsIgnoreCase(menu.getVisible())) {
                continue;
            }

            // A top-level menu has a blank parent or the app id as parent. Its id is remembered so
            // that handlerLv2Menu can find its children.
            if (!StringUtils.isBlank(menu.getParentId()) && !StringUtils.equals(menu.getParentId(), bizAppId)) {
                continue;
            }

            String menuId = menu.getId();
            String menuNumber = menu.getNumber();
            firstLevelMenuIdSets.add(menuId);

            // A menu without a name gets a localized placeholder label.
            String menuName = menu.getName() == null ? null : menu.getName().getLocaleValue();
            String unknownName = ResManager.loadKDString("无名菜单", "HRBizMenuTreePlugin_5","hrmp-hrptmc-formplugin");
            menuName = menuName == null ? unknownName : menuName;

            Map<String, Object> returnData = new HashMap<>(16);
            returnData.put("level", "firmenunode");
            returnData.put("cloudid", bizCloudId);
            returnData.put("cloudnumber", bizCloudNumber);
            returnData.put("cloudname", bizCloudName);
            returnData.put("appid", bizAppId);
            returnData.put("appnumber", bizAppNumber);
            returnData.put("appname", bizAppName);
            returnData.put("menuid", menuId);
            returnData.put("menunumber", menuNumber);
            returnData.put("menuname", menuName);

            // First-level menus use the raw menu id as tree id, placed under the app's tree id.
            // Only this level attaches returnData to the TreeNode itself.
            TreeNode firstMenuNode = new TreeNode(appTreeId, menuId, menuName);
            firstMenuNode.setData(returnData);
            treeNodes.add(firstMenuNode);

            HRBizMenuTreeNode firstMenuTreeNode = new HRBizMenuTreeNode(menuId, appTreeId, menuId, menuNumber, menuName,
                    "firmenunode", menu.getFormNumber(), returnData);
            nodes.add(firstMenuTreeNode);
        }

        // getMapMenus supplies the parent lookup for the numbers and names of second-level menus.
        Map<String, AppMenuElement> menuMap = appMeta.getMapMenus();
        handlerLv2Menu(treeNodes, nodes, menus, menuMap, firstLevelMenuIdSets,
                bizCloudId, bizCloudNumber, bizCloudName, bizAppId, bizAppNumber, bizAppName);
    }

    /**
     * Adds visible menus whose parent id is one of the first-level ids; menus nested deeper are
     * not added. In returnData, "menuid", "menunumber" and "menuname" describe the parent menu,
     * and the keys ending in "2" describe the menu itself.
     */
    private void handlerLv2Menu(List<TreeNode> treeNodes, List<HRBizMenuTreeNode> nodes, List<AppMenuElement> menus,
                                Map<String, AppMenuElement> menuMap, Set<String> firstLevelMenuIdSets,
                                String bizCloudId, String bizCloudNumber, String bizCloudName, String bizAppId, String bizAppNumber, String bizAppName) {
        for (AppMenuElement menu : menus) {
            if (!"true".equalsIgnoreCase(menu.getVisible()) && !"1".equalsIgnoreCase(menu.getVisible())) {
                continue;
            }

            if (StringUtils.isBlank(menu.getParentId()) || !firstLevelMenuIdSets.contains(menu.getParentId())) {
                continue;
            }

            String menuId = menu.getId();
            String menuNumber = menu.getNumber();
            String parentId = menu.getParentId();
            // If the parent is absent from getMapMenus, its number and name stay empty strings; if
            // it is present but unnamed, its name is null.
            AppMenuElement parentMenu = menuMap.get(parentId);
            String parentNumber = "";
            String parentName = "";
            if (null != parentMenu) {
                parentNumber = parentMenu.getNumber();
                parentName = parentMenu.getName() == null ? null : parentMenu.getName().getLocaleValue();
            }

            String menuName = menu.getName() == null ? null : menu.getName().getLocaleValue();
            String unknownName = ResManager.loadKDString("无名菜单", "HRBizMenuTreePlugin_5", "hrmp-hrptmc-formplugin");
            menuName = menuName == null ? unknownName : menuName;

            Map<String, Object> returnData = new HashMap<>(16);
            returnData.put("level", "secmenunode");
            returnData.put("cloudid", bizCloudId);
            returnData.put("cloudnumber", bizCloudNumber);
            returnData.put("cloudname", bizCloudName);
            returnData.put("appid", bizAppId);
            returnData.put("appnumber", bizAppNumber);
            returnData.put("appname", bizAppName);
            returnData.put("menuid", parentId);
            returnData.put("menunumber", parentNumber);
            returnData.put("menuname", parentName);
            returnData.put("menuid2", menuId);
            returnData.put("menunumber2", menuNumber);
            returnData.put("menuname2", menuName);

            TreeNode menuNode = new TreeNode(parentId, menuId, menuName);
            treeNodes.add(menuNode);

            HRBizMenuTreeNode secondMenuTreeNode = new HRBizMenuTreeNode(menuId, parentId, menuId, menuNumber, menuName,
                    "secmenunode", menu.getFormNumber(), returnData);
            nodes.add(secondMenuTreeNode);
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // The plugin keeps no instance state between requests, so both lists are rebuilt from the
        // page cache. A null rootNode makes renderEntry replace the whole tree.
        String nodeId = evt.getNodeId().toString();
        String nodeCache =  this.getPageCache().get("node_cache");
        List<HRBizMenuTreeNode> nodes = SerializationUtils.fromJsonStringToList(nodeCache, HRBizMenuTreeNode.class);
        String treeNodeCache =  this.getPageCache().get("treenode_cache");
        List<TreeNode> treeNodes = SerializationUtils.fromJsonStringToList(treeNodeCache, TreeNode.class);
        this.renderEntry(nodes, treeNodes,null,nodeId);
        AbstractGrid grid = (AbstractGrid)this.getView().getControl("menuentryentity");
        // Clears the grid's entry state, which is where confirm reads the focus row from.
        grid.clearEntryState();
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if (!"confirm".equalsIgnoreCase(key)) {
            return;
        }

        AbstractGrid grid = (AbstractGrid)this.getView().getControl("menuentryentity");
        int row = grid.getEntryState().getFocusRow();
        if (-1 == row) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行。",
                    "HRBizMenuTreePlugin_6", "hrmp-hrptmc-formplugin"), 2000);
            return;
        }

        // The grid does not hold returnData, so the row's "treeid" is looked up in the cached node
        // list.
        String treeId = (String) this.getModel().getValue("treeid", row);
        String nodeCache =  this.getPageCache().get("node_cache");
        List<HRBizMenuTreeNode> nodes = SerializationUtils.fromJsonStringToList(nodeCache, HRBizMenuTreeNode.class);
        HRBizMenuTreeNode currentNode = nodes.stream().filter(node -> StringUtils.equals(node.getTreeId(), treeId)).findFirst().orElse(null);
        if (null == currentNode) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行。",
                    "HRBizMenuTreePlugin_6", "hrmp-hrptmc-formplugin"), 2000);
            return;
        }
        String level = currentNode.getLevel();
        if (!("appnode".equalsIgnoreCase(level) || "firmenunode".equalsIgnoreCase(level) || "secmenunode".equalsIgnoreCase(level))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择应用或菜单节点。",
                    "HRBizMenuTreePlugin_7", "hrmp-hrptmc-formplugin"), 2000);
            return;
        }

        // The caller's custom parameters "name", "number" and "rptManageId" are added to the
        // deserialized node's map before it is returned; the cache itself is not written back.
        Map<String, Object> returnData = currentNode.getReturnData();
        returnData.put("name", this.getView().getFormShowParameter().getCustomParam("name"));
        returnData.put("number", this.getView().getFormShowParameter().getCustomParam("number"));
        returnData.put("rptManageId", this.getView().getFormShowParameter().getCustomParam("rptManageId"));

        if ("appnode".equalsIgnoreCase(level)) {
            this.getView().returnDataToParent(returnData);
            this.getView().close();
            return;
        }

        String pageNumber = currentNode.getPageNumber();
        if (StringUtils.isNotBlank(pageNumber)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先解绑菜单绑定的页面，再发布报表菜单。",
                    "HRBizMenuTreePlugin_8", "hrmp-hrptmc-formplugin"));
            return;
        }

        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        if (-1 == row) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行。",
                    "HRBizMenuTreePlugin_6", "hrmp-hrptmc-formplugin"), 2000);
            return;
        }

        String level = (String) this.getModel().getValue("leveltype", row);
        if (!("appnode".equalsIgnoreCase(level) || "firmenunode".equalsIgnoreCase(level) || "secmenunode".equalsIgnoreCase(level))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择应用或菜单节点。",
                    "HRBizMenuTreePlugin_7", "hrmp-hrptmc-formplugin"), 2000);
        }
    }

    /**
     * Loads devportal cloud records that match the filter, ordered by sequence. For each cloud
     * with at least one runtime app, it returns one JSON string with "cloudinfo" (id, number,
     * name, sequence) and "appsinfo" (the app strings). A null or empty load gives an empty list,
     * and an exception for one cloud is logged and that cloud is skipped.
     */
    private List<String> getSysRuntimeCloud(QFilter qFilter) {
        String selectFields = "id, sequence, number, name";
        List<String> info = new ArrayList<>();
        Map<Object, DynamicObject> cloudMap = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizcloud",
                selectFields, qFilter.toArray(), "sequence");
        if (cloudMap == null || cloudMap.size() == 0) {
            return info;
        }
        // One JSONObject is reused for every cloud. Each result is serialized to a string before
        // the next cloud overwrites both keys, so earlier entries keep their values; clearing
        // cloudInfo afterwards does not affect them.
        JSONObject cloudValue = new JSONObject();
        for (DynamicObject cloud : cloudMap.values()) {
            try{
                String cloudId = cloud.getString("id");
                //获取应用信息
                List<String> appsInfo = BizAppServiceHelp.getRuntimeMainConsoleInfoByCloudId(cloudId);
                // 云信息
                JSONObject cloudInfo = new JSONObject();
                if (appsInfo != null && appsInfo.size() > 0) {
                    Short sequence = (short) cloud.getInt("sequence");
                    cloudInfo.put("id", cloudId);
                    cloudInfo.put("number", cloud.getString("number"));
                    cloudInfo.put("name", cloud.getLocaleString("name").getLocaleValue());
                    cloudInfo.put("sequence", sequence);
                    cloudValue.put("cloudinfo", cloudInfo);
                    cloudValue.put("appsinfo", appsInfo);
                    info.add(cloudValue.toJSONString());
                    cloudInfo.clear();
                }
            }catch (Exception e) {
                logger.info(String.valueOf(e));
            }
        }
        return info;
    }
}
