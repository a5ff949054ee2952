// Stand-in for the admin-org app's kd.hr.haos.formplugin.web.adminorg.AdminOrgPermTreeListF7Plugin.
package kd.hr.haos.formplugin.web.adminorg;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hbp.formplugin.web.org.structproject.imp.AdminOrgSpProcessor;

/**
 * The admin-org lookup: a tree of the orgs (haos_adminorghr) of the chosen structure project
 * ("structproject", 1010 unless chosen) beside the list of them. The list shows the orgs of that
 * structure, of the branch clicked in the tree, that the user may see.
 */
public class AdminOrgPermTreeListF7Plugin extends HRDataBaseList implements TreeNodeClickListener, BeforeF7SelectListener {
    private static final long DEFAULT_STRUCT_PROJECT = 1010L;

    private static final String STRUCT_PROJECT = "structproject";

    private AdminOrgSpProcessor structProjectCapable;

    public AdminOrgPermTreeListF7Plugin() {
        setStructProjectCapable(new AdminOrgSpProcessor());
    }

    public void setStructProjectCapable(AdminOrgSpProcessor structProjectCapable) {
        structProjectCapable.setPlugin(this);
        this.structProjectCapable = structProjectCapable;
    }

    public AdminOrgSpProcessor getStructProjectCapable() {
        return structProjectCapable;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getControl("treeview");
        treeView.addTreeNodeClickListener(this);
        BasedataEdit structProject = getControl(STRUCT_PROJECT);
        structProject.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter()
                .setFilter(structProjectCapable.getStructProjectFilterFromConfigFilter());
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        rebuildTreeNode();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (STRUCT_PROJECT.equals(e.getProperty().getName())) {
            structProjectCapable.propertyChanged(e);
            TreeTemplateHelper.removeRootAndStructLongNumberCache(getPageCache());
            rebuildTreeNode();
            ((BillList) getControl("billlistap")).refresh();
        }
    }

    /**
     * A click on an org: the list shows its branch.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent event) {
        getPageCache().put(TreeTemplateHelper.FOCUS_ORG, String.valueOf(event.getNodeId()));
        ((BillList) getControl("billlistap")).refresh();
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getQFilters().add(new QFilter(STRUCT_PROJECT, "=", structProjectId()));
        String focusOrg = getPageCache().get(TreeTemplateHelper.FOCUS_ORG);
        Map<String, String> longNumbers = structLongNumbers();
        if (focusOrg != null && longNumbers.containsKey(focusOrg)) {
            String branch = longNumbers.get(focusOrg);
            List<Long> ids = longNumbers.entrySet().stream()
                    .filter(org -> org.getValue().equals(branch) || org.getValue().startsWith(branch + "!"))
                    .map(org -> Long.valueOf(org.getKey())).collect(Collectors.toList());
            e.getQFilters().add(new QFilter("id", "in", ids));
        }
        AuthorizedOrgResultWithSub perm = getPermOrgResultWithSub();
        if (!perm.isHasAllOrgPerm()) {
            e.getQFilters().add(new QFilter("id", "in", perm.getHasPermOrgs()));
        }
    }

    /**
     * The orgs the current user may see, as the HR permission service grants them.
     */
    protected AuthorizedOrgResultWithSub getPermOrgResultWithSub() {
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
                new Object[]{RequestContext.get().getCurrUserId(), "haos", "haos_adminorghr", null, "adminorg"});
        return new AuthorizedOrgResultWithSub(result.isHasAllOrgPerm(), result.getHasPermOrgs());
    }

    /**
     * Shows the tree of the chosen structure project's orgs again.
     */
    protected void rebuildTreeNode() {
        structLongNumbers();
        Map<String, TreeNode> nodes = new LinkedHashMap<>();
        for (DynamicObject org : structOrgs()) {
            DynamicObject parent = org.getDynamicObject("parentorg");
            nodes.put(String.valueOf(org.getPkValue()), new TreeNode(parent == null ? "" : String.valueOf(parent.getPkValue()),
                    String.valueOf(org.getPkValue()), org.getString("name")));
        }
        TreeView treeView = getControl("treeview");
        treeView.deleteAllNodes();
        String root = getPageCache().get(TreeTemplateHelper.ROOT);
        nodes.values().forEach(node -> {
            if (nodes.containsKey(node.getParentid())) {
                nodes.get(node.getParentid()).addChild(node);
            }
        });
        if (root != null && nodes.containsKey(root)) {
            treeView.addNode(nodes.get(root));
        }
    }

    private long structProjectId() {
        DynamicObject structProject = getModel().getDataEntity().getDynamicObject(STRUCT_PROJECT);
        return structProject == null ? DEFAULT_STRUCT_PROJECT : structProject.getLong("id");
    }

    private List<DynamicObject> structOrgs() {
        return new ArrayList<>(List.of(new HRBaseServiceHelper("haos_adminorghr").query("id,name,parentorg",
                new QFilter[]{new QFilter(STRUCT_PROJECT, "=", structProjectId())})));
    }

    /**
     * Each org of the structure by its long number ("root!parent!org" of ids), kept in the page
     * with the root's id until they are removed.
     */
    private Map<String, String> structLongNumbers() {
        String cached = getPageCache().get(TreeTemplateHelper.STRUCT_LONG_NUMBER);
        if (cached != null) {
            return JSON.parseObject(cached, new TypeReference<LinkedHashMap<String, String>>() { });
        }
        Map<String, DynamicObject> orgs = new LinkedHashMap<>();
        structOrgs().forEach(org -> orgs.put(String.valueOf(org.getPkValue()), org));
        Map<String, String> longNumbers = new LinkedHashMap<>();
        for (String id : orgs.keySet()) {
            String longNumber = id;
            DynamicObject parent = orgs.get(id).getDynamicObject("parentorg");
            while (parent != null && orgs.containsKey(String.valueOf(parent.getPkValue()))) {
                longNumber = parent.getPkValue() + "!" + longNumber;
                parent = orgs.get(String.valueOf(parent.getPkValue())).getDynamicObject("parentorg");
            }
            longNumbers.put(id, longNumber);
            if (!longNumber.contains("!")) {
                getPageCache().put(TreeTemplateHelper.ROOT, id);
            }
        }
        getPageCache().put(TreeTemplateHelper.STRUCT_LONG_NUMBER, JSON.toJSONString(longNumbers));
        return longNumbers;
    }
}
