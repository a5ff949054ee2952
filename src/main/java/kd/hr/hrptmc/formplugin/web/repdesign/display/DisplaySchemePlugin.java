/*
 * Backs a form where a user keeps personal display schemes for one report. The form has a tree
 * listing the schemes, a left tree of dimensions (row, col, index) and one entry grid per
 * dimension. State shared between events lives in the page cache: the working scheme as JSON under
 * "userDisplaySchemeInfo", the selected scheme id under "pkId", the report type, the current
 * dimension node and the change flags. beforeBindData builds the default layout from the report's
 * base display tables, then overlays the selected personal scheme and fills the grids. Edits,
 * moves and saves each read the cached JSON, change it and write it back, and the save operation
 * persists it.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.display;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.display.UserDisplayCol;
import kd.hr.hrptmc.business.repdesign.display.UserDisplayIndex;
import kd.hr.hrptmc.business.repdesign.display.UserDisplayRow;
import kd.hr.hrptmc.business.repdesign.display.UserDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.display.DisplayConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;

/**
 * 报表显示方案
 *
 */
public class DisplaySchemePlugin extends AbstractFormPlugin implements TreeNodeClickListener, DisplayConstants, ReportManageConstants {
    /**
     * Page cache key that marks the selected scheme as created by the add dialog but not yet
     * saved. setDisplaySchemeBaseInfoAfterAdd sets it to "true", and a successful save removes it.
     * checkNewDisplaySchm removes it after deleting that scheme. checkDataChange counts it as an
     * unsaved change.
     */
    private final static String CACHE_IS_ADDNEW = "CACHE_IS_ADDNEW";
    /**
     * Key of the panel that buildSchTree shows only for a summary report whose config has at least
     * one column, and hides otherwise.
     */
    private final static String LEFT_FLEX_PANEL = "flexpanelap21";

    /**
     * Operation keys run through OperationServiceImpl on this form's data entity: the delete key
     * in the delete confirm branch, the update key after an edit.
     */
    private final static String OPTION_DONOTHING_DELETE ="donothing_delete";
    private final static String OPTION_DONOTHING_UPDATE = "donothing_update";

    /**
     * Helpers for the base row, column and index display tables. buildUserDisplay filters each of
     * them by the id of the report's hrptmc_rptdispscm record.
     */
    private final static HRBaseServiceHelper ROWDISPSCM_HELPER = new HRBaseServiceHelper("hrptmc_rptdispscmrow");
    private final static HRBaseServiceHelper COLDISPSCM_HELPER = new HRBaseServiceHelper("hrptmc_rptdispscmcol");
    private final static HRBaseServiceHelper IDXDISPSCM_HELPER = new HRBaseServiceHelper("hrptmc_rptdispscmidx");
    /**
     * Cache key for the raw report type string, not a boolean. Readers compare it with "0" to
     * decide whether the report is a summary report.
     */
    public static final String IS_SUM = "isSum";
    /**
     * Cache key for the id of the report's hrptmc_rptdispscm record. It stays unset when the
     * report has none, and click then rejects every button except save.
     */
    public static final String DIS_SCM_ID = "disScmId";
    public static final String BIZ_INDEX = "bizindex";
    public static final String ENABLE = "enable";
    /**
     * Property name used to read the id of the row field that the query selected as "rowfield.id".
     */
    public static final String ROW_FIELD_ID = "rowfield_id";

    /**
     * Deserializes the "data" custom parameter again on each call and returns the report manage
     * config id. The scheme queries and the add call use it to scope personal schemes to this
     * report.
     */
    protected Long getReportFormId() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("data");
        // 序列化成实体
        ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(data,
                ReportManageConfigInfo.class);
        return reportManageConfigInfo.getId();
    }

    /**
     * Returns "appMenu" unless the opener passed CUSTOM_PARAM_PUBLISH_TYPE. Any non-null value is
     * turned into a string. Scheme queries, adds and the default-scheme reset all use this value.
     */
    protected String getPublishType() {
        String publishType = "appMenu";
        Object customPublishType = this.getView().getFormShowParameter().getCustomParam("CUSTOM_PARAM_PUBLISH_TYPE");
        if (customPublishType != null) {
            publishType = String.valueOf(customPublishType);
        }
        return publishType;
    }

    /**
     * 画面初始化事件，添加监听
     *
     * @param evt
     */
    @Override
    public void registerListener(EventObject evt) {
        // Both trees report to the same treeNodeClick, which tells them apart by control key.
        super.registerListener(evt);

        TreeView schMTreeView = this.getView().getControl("schmtreeview");
        schMTreeView.addTreeNodeClickListener(this);
        TreeView leftTreeView = this.getView().getControl("treeviewap");
        leftTreeView.addTreeNodeClickListener(this);

        // Toolbar items (move up and move down) arrive in itemClick. The buttons arrive in click.
        // btncancel and btnsave are registered, but click has no case for them.
        this.addItemClickListeners("advcontoolbarap");
        this.addClickListeners("btnedit", "btndelete", "btnadd");
        this.addClickListeners("btncancel", "btnsave");
    }

    /**
     * 本系统界面特点，初始化时就构建好左侧树、Entry
     *
     * @param evt
     */
    @Override
    public void beforeBindData(EventObject evt) {
        // Order matters here: the report type is cached before anything else, because
        // refreshDisplaySchm and setDisplaySchemeBaseInfoAfterAdd derive isSum from the cache
        // rather than from the parameter.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("data");
        // 序列化成实体
        ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(data,
                ReportManageConfigInfo.class);
        String type = reportManageConfigInfo.getReportConfig().getType();
        // Only type "0" counts as a summary report. With type "1", isSum is false and only the row
        // dimension is built, with no column or index lists.
        boolean isSum = HRStringUtils.equals(type, "0");
        getPageCache().put(IS_SUM, type);
        // 首次只显示行维度分录
        this.getView().setVisible(false, "indexentryentity", "colentryentity");
        this.getView().setVisible(true, "rowentryentity");
        Long rptManageId = reportManageConfigInfo.getId();

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrptmc_rptdispscm");
        // Loads the report's display scheme record. If there is none, the method returns before
        // DIS_SCM_ID is cached and before either tree is built, so the page stays empty and click
        // blocks the other buttons.
        DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        if (dynamicObject == null) {
            return;
        }
        long disScmId = dynamicObject.getLong("id");
        getPageCache().put(DIS_SCM_ID, String.valueOf(disScmId));
        // buildUserDisplay must run before buildSchTree, because buildSchTree starts by reading
        // the "userDisplaySchemeInfo" JSON that buildUserDisplay writes.
        buildUserDisplay(isSum, disScmId);
        buildSchTree(false);
    }

    /**
     * Builds the default layout from the base tables and caches it as JSON, replacing whatever was
     * cached before. Rows get seq from bizindex, the enable flag, a freeze flag by position and,
     * for merged groups, the group name as secondary header. Column and index lists are filled
     * only for summary reports. Each call discards edits in the cached copy, so callers that need
     * the personal scheme overlay it afterwards with buildUserData.
     */
    private void buildUserDisplay(boolean isSum, long disScmId) {
        DynamicObject[] rowDisScmDy = ROWDISPSCM_HELPER.query("rowfield.id,enable,bizindex", new QFilter[]{new QFilter("rptdispscm", "=", disScmId)});
        UserDisplaySchemeInfo userDisplaySchemeInfo = new UserDisplaySchemeInfo();

        List<UserDisplayRow> rowList = Lists.newArrayListWithExpectedSize(rowDisScmDy.length);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("data");
        // 序列化成实体
        ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(data,
                ReportManageConfigInfo.class);
        // Maps each row field id to the display name of the merge group that contains it. The loop
        // below uses it as the default secondary header.
        Map<Long, String> longStringMap = Maps.newHashMapWithExpectedSize(16);
        ReportConfigInfo reportConfig = reportManageConfigInfo.getReportConfig();
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        for (RowFieldInfo row : rows) {
            // Only rows with merge type "1" contribute. Every nested child field with a non-empty
            // row field id is mapped to the group's name in the current locale. For example, a
            // group named "Dept" with child fields 11 and 12 gives {11: "Dept", 12: "Dept"}.
            if (HRStringUtils.equals(row.getMergeType(), "1")) {
                LocaleString displayName = row.getGroupName().getDisplayName();
                String localeValue = displayName.getLocaleValue();
                FieldInfoUtil.recursive(row._getChildFields(), field -> {
                    String rowFieldId = field.getRowFieldId();
                    if (HRStringUtils.isNotEmpty(rowFieldId)) {
                        longStringMap.put(Long.valueOf(rowFieldId), localeValue);
                    }
                });
            }
        }
        // The freeze count comes from the report config and applies to positions in the query
        // result, not to bizindex values. With freezeNum 2 and five rows, positions 0 and 1 are
        // frozen and positions 2 to 4 are not.
        FreezeInfo freezeCol = reportConfig.getFreezeCol();
        int freezeNum = freezeCol.getFreezeNum();
        for (int i = 0; i < rowDisScmDy.length; i++) {
               UserDisplayRow row = new UserDisplayRow();
                row.setRowField(rowDisScmDy[i].getLong(ROW_FIELD_ID));
                row.setEnable(rowDisScmDy[i].getBoolean(ENABLE));
                row.setSeq(rowDisScmDy[i].getInt(BIZ_INDEX));
                // Scans every map entry for the one whose key matches this row's field. A field
                // never listed under a merged group keeps no secondary header.
                for (Map.Entry<Long, String> entry : longStringMap.entrySet()) {
                    if (row.getRowField() == entry.getKey()) {
                        row.setRowSecondaryHeader(entry.getValue());
                    }
                }
                if (i < freezeNum) {
                    row.setRowFreeze(true);
                } else {
                    row.setRowFreeze(false);
                }
                // Every field starts visible; hide flags only come from a saved personal scheme in
                // buildUserData.
                row.setRowHide(false);
                rowList.add(row);
        }
        userDisplaySchemeInfo.setRow(rowList);
        // Column and index lists are built only for summary reports. For other reports they are
        // left as the UserDisplaySchemeInfo constructor sets them.
        if (isSum) {
            DynamicObject[] colDisScmDy = COLDISPSCM_HELPER.query("colfield.id,enable,bizindex", new QFilter[]{new QFilter("rptdispscm", "=", disScmId)});
            List<UserDisplayCol> colList = Lists.newArrayListWithExpectedSize(colDisScmDy.length);
            for (DynamicObject dyn : colDisScmDy) {
                UserDisplayCol col = new UserDisplayCol();
                col.setColField(dyn.getLong("colfield_id"));
                col.setEnable(dyn.getBoolean(ENABLE));
                col.setSeq(dyn.getInt(BIZ_INDEX));
                col.setColHide(false);
                colList.add(col);
            }
            userDisplaySchemeInfo.setCol(colList);

            // Index entries in the base table also refer to a row field, so they are read through
            // "rowfield_id", while buildUserData matches saved index entries on "indexfield_id".
            DynamicObject[] idxDisPScmDy = IDXDISPSCM_HELPER.query("rowfield.id,enable,bizindex", new QFilter[]{new QFilter("rptdispscm", "=", disScmId)});
            List<UserDisplayIndex> indexList = Lists.newArrayListWithExpectedSize(idxDisPScmDy.length);
            for (DynamicObject dyn : idxDisPScmDy) {
                UserDisplayIndex index = new UserDisplayIndex();
                index.setIndexField(dyn.getLong("rowfield_id"));
                index.setEnable(dyn.getBoolean(ENABLE));
                index.setSeq(dyn.getInt(BIZ_INDEX));
                index.setIndexHide(false);
                indexList.add(index);
            }
            userDisplaySchemeInfo.setIndex(indexList);
        }
        // Every handler in this class deserializes this JSON, changes it and writes it back, so
        // the cache holds the working copy between events.
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
    }

    /**
     * 查询显示方案并且构造树
     */
    private void buildSchTree(boolean isAdd) {
        // Lists the personal schemes for this report and publish type, rebuilds the scheme tree
        // and picks the node to select. It overlays that scheme on the cached defaults and then
        // sets the default checkbox, the left panel, the left tree and the row grid. isAdd is true
        // only when called right after a scheme was created.
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);

        DynamicObject[] userSchMs = ReportDisplayHelper.queryPersonalScheme(getReportFormId(), getPublishType());
        TreeView schMTreeView = this.getView().getControl("schmtreeview");
        // With no personal schemes left, both trees and all grids are cleared and nothing else
        // happens. pkId is not touched here; callers such as the delete branch remove it
        // beforehand.
        if (userSchMs == null || userSchMs.length == 0) {
            this.clearPageData();
        } else {
            // CACHE_SELECTED_NODE holds the newly added scheme's id after an add. Otherwise it is
            // empty, and the first scheme in query order becomes the selection.
            String waitSelectNodeId = getPageCache().get("CACHE_SELECTED_NODE");
            // 构造树
            List<TreeNode> schMNodes = new ArrayList<>(userSchMs.length);
            for (DynamicObject schM : userSchMs) {
                Long id = schM.getLong("id");
                String name = schM.getString("name");
                TreeNode rootNode = new TreeNode("", String.valueOf(id), name);
                schMNodes.add(rootNode);

                if (waitSelectNodeId == null) {
                    waitSelectNodeId = rootNode.getId();
                }
            }

            // The tree is rebuilt from scratch, so adds and deletes made since the last build show
            // up.
            schMTreeView.deleteAllNodes();
            schMTreeView.addNodes(schMNodes);
            TreeNode focusNode = new TreeNode("", waitSelectNodeId, "");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_userdispscm");
            // Loads the selected personal scheme with its entries; buildUserData reads its row,
            // column and index entry collections.
            DynamicObject dynamicObject = serviceHelper.loadSingle(Long.valueOf(waitSelectNodeId));

            buildUserData(userDisplaySchemeInfo, dynamicObject);
            // The overlaid layout is cached before refreshDisplaySchm runs. That method rebuilds
            // the defaults and overlays the same scheme again by id.
            getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));

            schMTreeView.focusNode(focusNode);
            // The node list is stored as Base64 for validDisplayName's duplicate-name check and
            // for setCacheForDisplayInfo.
            getPageCache().put("schmNodes", SerializationUtils.serializeToBase64(schMNodes));
            this.refreshDisplaySchm(waitSelectNodeId);
            // The default flag is written between beginInit and endInit, so setting it here is
            // treated as initialization rather than as a user edit.
            this.getModel().beginInit();
            // A scheme just added as the only scheme is checked as the default. In every other
            // case the stored flag is used, and the checkbox is enabled when the scheme is not the
            // default.
            if (isAdd && userSchMs.length == 1) {
                this.getModel().setValue("defaultscheme", true);
            }else {
                boolean defaultScheme = dynamicObject.getBoolean("defaultscheme");
                if (defaultScheme) {
                    this.getModel().setValue("defaultscheme", true);
                } else {
                    this.getModel().setValue("defaultscheme", false);
                    this.getView().setEnable(true, "defaultscheme");
                }
            }

            this.getModel().endInit();
            this.getView().updateView("defaultscheme");
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            String data = (String) formShowParameter.getCustomParam("data");
            // 序列化成实体
            ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(data,
                    ReportManageConfigInfo.class);
            String type = reportManageConfigInfo.getReportConfig().getType();
            boolean isSum = HRStringUtils.equals(type, "0");
            List<FieldInfo> columns = reportManageConfigInfo.getColumns();
            // The left panel is shown only when the report is a summary report and its config has
            // columns; otherwise it is hidden.
            if(!CollectionUtils.isEmpty(columns) && isSum){
                    this.getView().setVisible(true,LEFT_FLEX_PANEL);
            }else {
                this.getView().setVisible(false,LEFT_FLEX_PANEL);
            }
            // Adds the dimension nodes and resets curNode to "row", then the row grid is filled
            // from the overlaid layout.
            buildLeftTree(isSum);
            handleRowEntry(userDisplaySchemeInfo);
        }
    }

    /**
     * Copies the Base64 scheme node list from this page's cache into the "hrptmc" app cache, under
     * the child page's id plus "_schmNodes". This makes the list readable outside this page's own
     * cache.
     */
    private void setCacheForDisplayInfo(FormShowParameter showParameter) {
        IHRAppCache cache = HRAppCache.get("hrptmc");
        cache.put(showParameter.getPageId() + "_schmNodes", getView().getPageCache().get("schmNodes"));
    }

    /**
     * Overlays a saved personal scheme on the default lists by field id. Rows take seq, hide,
     * freeze and secondary header from the saved entry; columns and index items take seq and hide.
     * A default field with no saved entry keeps its defaults, and a saved entry whose field is not
     * in the defaults is ignored. Example: default row field 101 with seq 1, saved as seq 3 and
     * hidden, leaves 101 at seq 3 and hidden.
     */
    private void buildUserData(UserDisplaySchemeInfo userDisplaySchemeInfo, DynamicObject schM) {

        List<UserDisplayRow> row = userDisplaySchemeInfo.getRow();
        DynamicObjectCollection rowEntryEntity = schM.getDynamicObjectCollection("rowentryentity");
            for (UserDisplayRow userDisplayRow : row) {
                for (DynamicObject dyn : rowEntryEntity) {
                    if (userDisplayRow.getRowField() == dyn.getLong("rowfield_id")) {
                        userDisplayRow.setSeq(dyn.getInt("seq"));
                        userDisplayRow.setRowHide(dyn.getBoolean("rowhide"));
                        userDisplayRow.setRowFreeze(dyn.getBoolean("rowfreeze"));
                        userDisplayRow.setRowSecondaryHeader(dyn.getString("rowsecondaryheader"));
                    }
                }
            }


        List<UserDisplayCol> col = userDisplaySchemeInfo.getCol();
        DynamicObjectCollection colEntryEntity = schM.getDynamicObjectCollection("colentryentity");
            for (UserDisplayCol userDisplayCol : col) {
                for (DynamicObject dyn : colEntryEntity) {
                    if (userDisplayCol.getColField() == dyn.getLong("colfield_id")) {
                        userDisplayCol.setSeq(dyn.getInt("seq"));
                        userDisplayCol.setColHide(dyn.getBoolean("colhide"));
                    }
                }

            }

        List<UserDisplayIndex> index = userDisplaySchemeInfo.getIndex();
        DynamicObjectCollection indexEntryEntity = schM.getDynamicObjectCollection("indexentryentity");
            for (UserDisplayIndex userDisplayIndex : index) {
                for (DynamicObject dyn : indexEntryEntity) {
                    // Saved index entries are matched on "indexfield_id", unlike the base index
                    // table, which is read through "rowfield_id".
                    if (userDisplayIndex.getIndexField() == dyn.getLong("indexfield_id")) {
                        userDisplayIndex.setSeq(dyn.getInt("seq"));
                        userDisplayIndex.setIndexHide(dyn.getBoolean("indexhide"));
                    }
                }
            }
        // Columns and index items are sorted here because handleColEntry and handleIdxEntry fill
        // their grids in list order without sorting. Rows are sorted later by handleRowEntry.
        col.sort(Comparator.comparingInt(UserDisplayCol::getSeq));
        index.sort(Comparator.comparingInt(UserDisplayIndex::getSeq));
    }

    /**
     * 清空页面上数据
     */
    private void clearPageData() {
        // Empties both trees, all three grids and the cached node list. The cached layout and pkId
        // are left as they are.
        TreeView schmTreeView = this.getView().getControl("schmtreeview");
        TreeView treeView = this.getView().getControl("treeviewap");
        schmTreeView.deleteAllNodes();
        treeView.deleteAllNodes();
        // Unchecks whatever ids the left tree still reports as checked, after its nodes are
        // removed.
        treeView.uncheckNodes(treeView.getTreeState().getCheckedNodeIds());
        this.getModel().deleteEntryData("rowentryentity");
        this.getModel().deleteEntryData("colentryentity");
        this.getModel().deleteEntryData("indexentryentity");
        getPageCache().remove("schmNodes");
    }

    /**
     * Returns the indexes 0 to rowCount-1, for example {0, 1, 2} for 3. Callers use it to delete
     * every row of a grid.
     */
    private int[] getIntArray(int rowCount) {
        int[] intArray = new int[rowCount];
        for (int index = 0; index < intArray.length; index++) {
            intArray[index] = index;
        }
        return intArray;
    }

    /**
     * Runs after a move up to keep the frozen rows together at the top of the grid. It finds the
     * frozen row with the highest seq, then freezes every grid row above that position that is not
     * yet frozen. These writes are made outside beginInit/endInit, as ordinary model changes.
     */
    private void handleRowEntryByUp(UserDisplaySchemeInfo userDisplaySchemeInfo) {
        List<UserDisplayRow> rowList = userDisplaySchemeInfo.getRow();
        UserDisplayRow row = rowList.stream()
                .filter(userDisplayRow -> Boolean.TRUE.equals(userDisplayRow.isRowFreeze()))
                .max(Comparator.comparing(UserDisplayRow::getSeq)).orElse(null);
        if(row != null){
            DynamicObjectCollection rowCols = (DynamicObjectCollection) getModel().getValue("rowentryentity");
            int seq = row.getSeq();
            for (int i = 0; i < rowCols.size(); i++) {
                // seq is 1-based and grid index i holds seq i+1, so i < seq covers the grid rows
                // up to and including the last frozen one. If the highest frozen seq is 3, indexes
                // 0, 1 and 2 end up frozen.
                if(i < seq && !rowCols.get(i).getBoolean("rowfreeze")){
                    getModel().setValue("rowfreeze",true,i);
                }
            }
        }
    }

    /**
     * Runs after a move down as the mirror of handleRowEntryByUp. It finds the unfrozen row with
     * the lowest seq and unfreezes every frozen grid row from that seq onward. If the lowest
     * unfrozen seq is 3, frozen rows at index 3 and beyond, which hold seq 4 and later, are
     * unfrozen.
     */
    private void handleRowEntryByDown(UserDisplaySchemeInfo userDisplaySchemeInfo) {
        List<UserDisplayRow> rowList = userDisplaySchemeInfo.getRow();
        UserDisplayRow row = rowList.stream()
                .filter(userDisplayRow -> Boolean.FALSE.equals(userDisplayRow.isRowFreeze()))
                .min(Comparator.comparing(UserDisplayRow::getSeq)).orElse(null);
        if(row != null){
            DynamicObjectCollection rowCols = (DynamicObjectCollection) getModel().getValue("rowentryentity");
            int seq = row.getSeq();
            for (int i = 0; i < rowCols.size(); i++) {
                if(i >= seq && rowCols.get(i).getBoolean("rowfreeze")){
                    getModel().setValue("rowfreeze",false,i);
                }
            }
        }
    }

    /**
     * Sorts the cached rows by seq in place, deletes every grid row and recreates the rows in that
     * order. Then it locks the secondary header and hide cells of disabled rows; the freeze cell
     * stays editable. Because the grid follows seq order, grid index i holds seq i+1 when seqs run
     * 1 to n. The hide, freeze and header handlers rely on that mapping.
     */
    private void handleRowEntry(UserDisplaySchemeInfo userDisplaySchemeInfo) {
        List<UserDisplayRow> row = userDisplaySchemeInfo.getRow();
        Collections.sort(row, Comparator.comparingInt(UserDisplayRow::getSeq));
        AbstractFormDataModel dataModel = (AbstractFormDataModel)this.getModel();
        // Existing rows are deleted first. Otherwise the batch create below would append a second
        // copy of the rows.
        int rowCount = this.getModel().getEntryRowCount("rowentryentity");
        if (rowCount > 0) {
            this.getModel().deleteEntryRows("rowentryentity", this.getIntArray(rowCount));
        }

        // The fields are declared in the same order as the addRow arguments below. Reordering
        // either one alone would put values in the wrong columns.
        TableValueSetter tvs = new TableValueSetter(new String[0]);
        tvs.addField("seq", new Object[0]);
        tvs.addField("rowfield", new Object[0]);
        tvs.addField("rowsecondaryheader", new Object[0]);
        tvs.addField("rowhide", new Object[0]);
        tvs.addField("rowfreeze", new Object[0]);
        tvs.addField("rowenable", new Object[0]);
        for(UserDisplayRow userDisplayRow : row){
            int seq = userDisplayRow.getSeq();
            long rowField = userDisplayRow.getRowField();
            String rowSecondaryHeader = userDisplayRow.getRowSecondaryHeader();
            boolean rowHide = userDisplayRow.isRowHide();
            boolean rowFreeze = userDisplayRow.isRowFreeze();
            tvs.addRow(seq, rowField,rowSecondaryHeader, rowHide, rowFreeze, userDisplayRow.isEnable());
        }
        // The rows are created inside beginInit/endInit, so filling the grid is treated as
        // initialization rather than as user edits.
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("rowentryentity", tvs);
        dataModel.endInit();
        this.getView().updateView("rowentryentity");
        // The locks are set per row index after the rows exist, then the view is updated again to
        // show them.
        DynamicObjectCollection rowCols = (DynamicObjectCollection) getModel().getValue("rowentryentity");
        for (int i = 0; i < rowCols.size(); i++) {
            boolean rowEnable = rowCols.get(i).getBoolean("rowenable");
            if(!rowEnable){
                this.getView().setEnable(false, i, "rowsecondaryheader","rowhide");

            }
        }
        this.getView().updateView("rowentryentity");
    }

    /**
     * Same rebuild as for rows but without a sort, so column rows appear in the cached list order,
     * which the move handlers and the read-back of a saved scheme keep sorted.
     */
    private void handleColEntry(UserDisplaySchemeInfo userDisplaySchemeInfo) {
        List<UserDisplayCol> col = userDisplaySchemeInfo.getCol();
        AbstractFormDataModel dataModel = (AbstractFormDataModel)this.getModel();
        int rowCount = this.getModel().getEntryRowCount("colentryentity");
        if (rowCount > 0) {
            this.getModel().deleteEntryRows("colentryentity", this.getIntArray(rowCount));
        }

        TableValueSetter tvs = new TableValueSetter(new String[0]);
        tvs.addField("seq", new Object[0]);
        tvs.addField("colfield", new Object[0]);
        tvs.addField("colhide", new Object[0]);
        tvs.addField("colenable", new Object[0]);
        for(UserDisplayCol userDisplayCol : col){
            int seq = userDisplayCol.getSeq();
            long queryField = userDisplayCol.getColField();
            boolean rowHide = userDisplayCol.isColHide();
            tvs.addRow(seq, queryField, rowHide, userDisplayCol.isEnable());
        }
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("colentryentity", tvs);
        dataModel.endInit();
        this.getView().updateView("colentryentity");
        DynamicObjectCollection rowCols = (DynamicObjectCollection) getModel().getValue("colentryentity");
        for (int i = 0; i < rowCols.size(); i++) {
            boolean rowEnable = rowCols.get(i).getBoolean("colenable");
            if(!rowEnable){
                // Disabled columns have only their hide cell locked. The same holds for index
                // items in handleIdxEntry.
                this.getView().setEnable(false, i, "colhide");

            }
        }
    }

    /**
     * Fills the index grid the same way handleColEntry fills the column grid. It does not sort, so
     * the index rows keep the order the list already has, which buildUserData and the move
     * handlers sort by seq.
     */
    private void handleIdxEntry(UserDisplaySchemeInfo userDisplaySchemeInfo) {
        List<UserDisplayIndex> index = userDisplaySchemeInfo.getIndex();
        AbstractFormDataModel dataModel = (AbstractFormDataModel)this.getModel();
        int rowCount = this.getModel().getEntryRowCount("indexentryentity");
        if (rowCount > 0) {
            this.getModel().deleteEntryRows("indexentryentity", this.getIntArray(rowCount));
        }

        TableValueSetter tvs = new TableValueSetter(new String[0]);
        tvs.addField("seq", new Object[0]);
        tvs.addField("indexfield", new Object[0]);
        tvs.addField("indexhide", new Object[0]);
        tvs.addField("indexenable", new Object[0]);
        for(UserDisplayIndex userDisplayIndex : index){
            int seq = userDisplayIndex.getSeq();
            long queryField = userDisplayIndex.getIndexField();
            boolean rowHide = userDisplayIndex.isIndexHide();
            tvs.addRow(seq, queryField, rowHide, userDisplayIndex.isEnable());
        }
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("indexentryentity", tvs);
        dataModel.endInit();
        this.getView().updateView("indexentryentity");
        DynamicObjectCollection indexCols = (DynamicObjectCollection) getModel().getValue("indexentryentity");
        for (int i = 0; i < indexCols.size(); i++) {
            boolean rowEnable = indexCols.get(i).getBoolean("indexenable");
            if(!rowEnable){
                this.getView().setEnable(false, i, "indexhide");

            }
        }
    }

    /**
     * 监听itemClick事件
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // curNode, set by the left tree, decides which grid's selection is read and which move
        // method runs. The empty-selection tip applies only to the two move items, and other
        // toolbar keys fall through to the default case.
        super.itemClick(evt);
        List<String> entryOps = Arrays.asList("lblmoveup", "lblmovedown");
        String key = evt.getItemKey();
        String curNode = getPageCache().get("curNode");
        if(HRStringUtils.equals(curNode,"row")){
            EntryGrid rowEntryGrid = this.getView().getControl("rowentryentity");
            int[] rows = rowEntryGrid.getSelectRows();
            if (entryOps.contains(key) && rows.length < 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "DisplaySchemePlugin_1", "hrmp-hrptmc-formplugin"));
                return;
            }
            switch (key) {
                case "lblmoveup":
                    moveUpRow(rows);
                    break;
                case "lblmovedown":
                    moveDownRow(rows);
                    break;
                default:
                    break;
            }
        }else if(HRStringUtils.equals(curNode,"col")){
            EntryGrid colEntryGrid = this.getView().getControl("colentryentity");
            int[] rows = colEntryGrid.getSelectRows();
            if (entryOps.contains(key) && rows.length < 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "DisplaySchemePlugin_1", "hrmp-hrptmc-formplugin"));
                return;
            }
            switch (key) {
                case "lblmoveup":
                    moveUpCol(rows);
                    break;
                case "lblmovedown":
                    moveDownCol(rows);
                    break;
                default:
                    break;
            }
        }
        else if(HRStringUtils.equals(curNode,"index")){
            EntryGrid indexEntryGrid = this.getView().getControl("indexentryentity");
            int[] rows = indexEntryGrid.getSelectRows();
            if (entryOps.contains(key) && rows.length < 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "DisplaySchemePlugin_1", "hrmp-hrptmc-formplugin"));
                return;
            }
            switch (key) {
                case "lblmoveup":
                    moveUpIndex(rows);
                    break;
                case "lblmovedown":
                    moveDownIndex(rows);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // After a successful save, a scheme saved as the default clears the default flag on the
        // other schemes of the same publish type. CACHE_IS_ADDNEW is then removed, so the scheme
        // is no longer treated as a temporary one to delete on leave.
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        if (operationResult == null) {
            return;
        }
        if (operationResult.isSuccess()) {
            if ("save".equals(args.getOperateKey())) {
                String pkId = this.getPageCache().get("pkId");
                Boolean isDefaultScheme = (Boolean) this.getModel().getValue("defaultscheme");
                if(Boolean.TRUE.equals(isDefaultScheme)) {
                    ReportDisplayHelper.cancelOtherDefaultScheme("hrptmc_userdispscm", this.getPublishType(), Long.valueOf(pkId));
                }
                this.getPageCache().remove(CACHE_IS_ADDNEW);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // Sends each cell change to the handler that updates the cached layout. Any property
        // change, including the default checkbox, sets "isChange", which checkDataChange treats as
        // unsaved. Changes made inside beginInit/endInit, as in the grid rebuilds, are meant not
        // to count.
        String fieldKey = evt.getProperty().getName();
        switch (fieldKey) {
            case "rowfreeze":
                columnRowFreeze(evt);
                break;
            case "rowhide":
                columnRowHide(evt);
                break;
            case "colhide":
                columnColHide(evt);
                break;
            case "indexhide":
                columnIndexHide(evt);
                break;
            case "rowsecondaryheader":
                columnSecondHeader(evt);
                break;
            default:
                break;
        }
        getPageCache().put("isChange", Boolean.TRUE.toString());
    }

    /**
     * The new value is the multilingual collection of the changed cell. The item for the current
     * request language is taken from it, and its "rowsecondaryheader" text is stored on the cached
     * row whose seq is rowIndex+1. For example, an edit in grid row 0 updates the row with seq 1.
     */
    private void columnSecondHeader(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        LocaleDynamicObjectCollection secondHeader = (LocaleDynamicObjectCollection) changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);
        List<UserDisplayRow> row = userDisplaySchemeInfo.getRow();
        for (UserDisplayRow userDisplayRow : row) {
            if(userDisplayRow.getSeq() == rowIndex + 1){
                DynamicObject orCreateItemByLocaleId = secondHeader.getOrCreateItemByLocaleId(RequestContext.get().getLang().name());
                userDisplayRow.setRowSecondaryHeader(orCreateItemByLocaleId.getString("rowsecondaryheader"));
            }
        }
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));

    }

    /**
     * Stores the new hide flag on the cached row whose seq equals the grid index plus one. This
     * relies on handleRowEntry having laid out the grid in seq order.
     */
    private void columnRowHide(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        boolean isHide = (boolean) changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);
        List<UserDisplayRow> row = userDisplaySchemeInfo.getRow();
        for (UserDisplayRow userDisplayRow : row) {
            if(userDisplayRow.getSeq() == rowIndex + 1){
                userDisplayRow.setRowHide(isHide);
            }
        }
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
    }

    /**
     * Same index-to-seq mapping as for rows. It relies on the column list being sorted with seqs 1
     * to n, which buildUserData and the move handlers keep.
     */
    private void columnColHide(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        boolean isHide = (boolean) changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);
        List<UserDisplayCol> col = userDisplaySchemeInfo.getCol();
        for (UserDisplayCol userDisplayCol : col) {
            if(userDisplayCol.getSeq() == rowIndex + 1){
                userDisplayCol.setColHide(isHide);
            }
        }
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
    }

    /**
     * Same mapping for index items, whose list is sorted the same way before its grid is built.
     */
    private void columnIndexHide(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        boolean isHide = (boolean) changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);
        List<UserDisplayIndex> index = userDisplaySchemeInfo.getIndex();
        for (UserDisplayIndex userDisplayIndex : index) {
            if(userDisplayIndex.getSeq() == rowIndex + 1){
                userDisplayIndex.setIndexHide(isHide);
            }
        }
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
    }

    /**
     * Keeps the frozen rows a contiguous block at the top. Freezing grid index k freezes every row
     * with seq at most k+1. Unfreezing index k unfreezes every row with seq greater than k, which
     * is that row and all below it. Example with five rows: freeze at index 2 freezes seqs 1 to 3,
     * and a later unfreeze at index 1 unfreezes seqs 2 to 5. The grid is then rebuilt to show the
     * whole block.
     */
    private void columnRowFreeze(PropertyChangedArgs evt) {
        ChangeData changeData = evt.getChangeSet()[0];
        boolean isFreeze = (boolean) changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);
        List<UserDisplayRow> row = userDisplaySchemeInfo.getRow();
        if(isFreeze){
            for (UserDisplayRow userDisplayRow : row) {
                if(userDisplayRow.getSeq() <= rowIndex + 1){
                    userDisplayRow.setRowFreeze(true);
                }
            }
        }else {
            for (UserDisplayRow userDisplayRow : row) {
                if(userDisplayRow.getSeq() > rowIndex){
                    userDisplayRow.setRowFreeze(false);
                }
            }
        }
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
        handleRowEntry(userDisplaySchemeInfo);
    }

    /**
     * 构建树
     */
    private void buildLeftTree(boolean isSum) {
        // Builds the dimension nodes, then clears the model's changed flag so building the tree
        // does not leave the form marked as changed.
        TreeView treeView = this.getView().getControl("treeviewap");
        buildBillTreeNodes(treeView, isSum);

        getModel().setDataChanged(false);
    }

    private void buildBillTreeNodes(TreeView treeView,boolean isSum) {
        // The row node is always added; the column and index nodes only for summary reports. The
        // row node is focused and curNode is set to "row", matching the row grid that
        // beforeBindData shows.
        List<TreeNode> treeNodeList = new ArrayList<>(3);
        TreeNode rowNode = new TreeNode();
        rowNode.setId("row");
        rowNode.setText(ResManager.loadKDString("行维度", "DisplaySchemePlugin_2", "hrmp-hrptmc-formplugin"));
        treeNodeList.add(rowNode);
        if(isSum){
            TreeNode colNode = new TreeNode();
            colNode.setId("col");
            colNode.setText(ResManager.loadKDString("列维度", "DisplaySchemePlugin_3", "hrmp-hrptmc-formplugin"));
            treeNodeList.add(colNode);

            TreeNode indexNode = new TreeNode();
            indexNode.setId("index");
            indexNode.setText(ResManager.loadKDString("指标", "DisplaySchemePlugin_4", "hrmp-hrptmc-formplugin"));
            treeNodeList.add(indexNode);
        }
        treeView.addNodes(treeNodeList);
        treeView.focusNode(rowNode);
        this.getPageCache().put("curNode","row");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // A click on the scheme tree clears CACHE_SELECTED_NODE so the clicked id is not replaced
        // by a stale pending selection. It keeps the id in "waitNodeId" for the confirm callback,
        // and switches right away only when checkDataChange finds nothing unsaved. A click on the
        // left tree switches the visible grid and rebuilds it from the cached layout.
        String nodeId = (String) evt.getNodeId();
        TreeView treeView = (TreeView) evt.getSource();
        if (HRStringUtils.equals(treeView.getKey(), "schmtreeview")) {
            getPageCache().remove("CACHE_SELECTED_NODE");
            getPageCache().put("waitNodeId", nodeId);
            // 切换时提醒数据变更
            boolean checkResult = this.checkDataChange("CALLBACK_CHECK_DATA_CHANGE_TREE");
            if (!checkResult) {
                // 如果本身没有变更，则直接切换树节点
                this.refreshDisplaySchm(nodeId);
            }
        } else if(HRStringUtils.equals(treeView.getKey(), "treeviewap")) {
            String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
            UserDisplaySchemeInfo userDisplaySchemeInfo =
                    (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);

            if(HRStringUtils.equals(nodeId,"row")){
                getPageCache().put("curNode", "row");
                this.getView().setVisible(false, "indexentryentity", "colentryentity");
                this.getView().setVisible(true, "rowentryentity");
                handleRowEntry(userDisplaySchemeInfo);
            }
            else if(HRStringUtils.equals(nodeId,"col")){
                getPageCache().put("curNode", "col");
                this.getView().setVisible(false, "rowentryentity", "indexentryentity");
                this.getView().setVisible(true, "colentryentity");
                handleColEntry(userDisplaySchemeInfo);
            }
            else if(HRStringUtils.equals(nodeId,"index")){
                getPageCache().put("curNode", "index");
                this.getView().setVisible(false, "rowentryentity", "colentryentity");
                this.getView().setVisible(true, "indexentryentity");
                handleIdxEntry(userDisplaySchemeInfo);
            }
        }
    }

    /**
     * 根据当前选择的显示名称刷新树以及其他控件信息
     * @param schMId
     */
    private void refreshDisplaySchm(String schMId) {
        // Reloads the scheme with the given id into the page. It rebuilds the defaults, discarding
        // any cached edits, lists the schemes again and rebuilds the tree, and falls back to the
        // pending or first scheme when the id no longer exists. Then it overlays the saved
        // entries, caches pkId and refreshes the row grid. It expects DIS_SCM_ID in the cache,
        // which beforeBindData sets.
        String type = getPageCache().get(IS_SUM);
        boolean isSum = HRStringUtils.equals(type, "0");
        String  disScmId = getPageCache().get(DIS_SCM_ID);
        buildUserDisplay(isSum, Long.parseLong(disScmId));
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_userdispscm");
        DynamicObject[] userSchMs = ReportDisplayHelper.queryPersonalScheme(getReportFormId(), getPublishType());
        TreeView schMTreeView = this.getView().getControl("schmtreeview");
        String waitSelectNodeId = getPageCache().get("CACHE_SELECTED_NODE");
        // 构造树
        List<TreeNode> schMNodes = new ArrayList<>(userSchMs.length);
        for (DynamicObject schM : userSchMs) {
            Long id = schM.getLong("id");
            String name = schM.getString("name");
            TreeNode rootNode = new TreeNode("", String.valueOf(id), name);
            schMNodes.add(rootNode);
            if (waitSelectNodeId == null) {
                waitSelectNodeId = rootNode.getId();
            }
        }

        schMTreeView.deleteAllNodes();
        schMTreeView.addNodes(schMNodes);
        // A missing id, such as a scheme deleted moments earlier, is replaced by
        // CACHE_SELECTED_NODE or else the first listed scheme. With no schemes at all, that
        // fallback is null and the else branch below runs.
        if(!serviceHelper.isExists(Long.valueOf(schMId))){
            schMId = waitSelectNodeId;
        }
        if (schMId != null) {
            DynamicObject dyObj = serviceHelper.loadSingle(Long.valueOf(schMId));
            // A record that cannot be loaded counts as not default, and the overlay below is
            // skipped for it.
            boolean  defaultScheme = dyObj != null && dyObj.getBoolean("defaultscheme");
            this.getModel().beginInit();
            if (defaultScheme) {
                this.getModel().setValue("defaultscheme", true);
            }else {
                this.getModel().setValue("defaultscheme", false);
                this.getView().setEnable(true, "defaultscheme");
            }
            this.getModel().endInit();
            this.getView().updateView("defaultscheme");
            getPageCache().put("schmNodes", SerializationUtils.serializeToBase64(schMNodes));
            TreeNode focusNode = new TreeNode("", schMId, "");
            schMTreeView.focusNode(focusNode);
            if(!Objects.isNull(dyObj)) {
                buildUserData(userDisplaySchemeInfo, dyObj);
            }
            // pkId is what save, edit, delete and the close check all act on.
            this.getPageCache().put("pkId", schMId );
            handleRowEntry(userDisplaySchemeInfo);
            getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
        } else {
            this.getPageCache().remove("pkId");
            int rowCount = this.getModel().getEntryRowCount("rowentryentity");
            if (rowCount > 0) {
                this.getModel().deleteEntryRows("rowentryentity", this.getIntArray(rowCount));
            }

        }
    }

    /**
     * Moves the selected grid rows up, then copies each grid row's seq back into the cached rows,
     * matched by row field id, and re-sorts them. Then it freezes every row above the highest
     * frozen one. Example: 1F 2F 3U 4U with row 4 moved up to position 2 gives 1F 4U 2F 3U; the
     * highest frozen seq is 3, so row 4 at seq 2 becomes frozen. The grid flags are then synced by
     * handleRowEntryByUp.
     */
    private void moveUpRow(int[] rows) {
        if (rows[0] == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("已到达顶部。", "DisplaySchemePlugin_5", "hrmp-hrptmc-formplugin"));
        }
        getModel().moveEntryRowsUp("rowentryentity", rows);
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);

        List<UserDisplayRow> rowList = userDisplaySchemeInfo.getRow();
        DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("rowentryentity");
        for(DynamicObject movedEntryEntity : movedEntryEntities){
            long fieldId = movedEntryEntity.getLong("rowfield.id");
            for(UserDisplayRow userDisplayRow : rowList){
                if(fieldId == userDisplayRow.getRowField()){
                    userDisplayRow.setSeq(movedEntryEntity.getInt("seq"));
                }
            }
        }
        rowList.sort(Comparator.comparingInt(UserDisplayRow::getSeq));
        UserDisplayRow row = rowList.stream()
                .filter(userDisplayRow -> Boolean.TRUE.equals(userDisplayRow.isRowFreeze()))
                .max(Comparator.comparing(UserDisplayRow::getSeq)).orElse(null);
        if(row != null){
            int seq = row.getSeq();
            for (UserDisplayRow userDisplayRow : rowList) {
                if(userDisplayRow.getSeq() < seq){
                    userDisplayRow.setRowFreeze(true);
                }
            }
        }
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
        handleRowEntryByUp(userDisplaySchemeInfo);
    }

    /**
     * Same seq read-back and re-sort as for rows. Columns have no freeze flag, so nothing else
     * changes.
     */
    private void moveUpCol(int[] rows) {
        if (rows[0] == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("已到达顶部。", "DisplaySchemePlugin_5", "hrmp-hrptmc-formplugin"));
        }
        getModel().moveEntryRowsUp("colentryentity", rows);
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);

        List<UserDisplayCol> colList = userDisplaySchemeInfo.getCol();
        DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("colentryentity");
        for(DynamicObject movedEntryEntity : movedEntryEntities){
            long fieldId = movedEntryEntity.getLong("colfield.id");
            for(UserDisplayCol userDisplayCol : colList){
                if(fieldId == userDisplayCol.getColField()){
                    userDisplayCol.setSeq(movedEntryEntity.getInt("seq"));
                }
            }
        }
        colList.sort(Comparator.comparingInt(UserDisplayCol::getSeq));
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
    }

    /**
     * Same read-back for index items, matched on the index field id.
     */
    private void moveUpIndex(int[] rows) {
        if (rows[0] == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("已到达顶部。", "DisplaySchemePlugin_5", "hrmp-hrptmc-formplugin"));
        }
        getModel().moveEntryRowsUp("indexentryentity", rows);
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);

        List<UserDisplayIndex> indexList = userDisplaySchemeInfo.getIndex();
        DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("indexentryentity");
        for(DynamicObject movedEntryEntity : movedEntryEntities){
            long fieldId = movedEntryEntity.getLong("indexfield.id");
            for(UserDisplayIndex userDisplayIndex : indexList){
                if(fieldId == userDisplayIndex.getIndexField()){
                    userDisplayIndex.setSeq(movedEntryEntity.getInt("seq"));
                }
            }
        }
        indexList.sort(Comparator.comparingInt(UserDisplayIndex::getSeq));
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
    }

    /**
     * Moves the selected rows down and copies the seqs back into the cached rows. Then it
     * unfreezes every row below the first unfrozen one. Example: 1F 2F 3U 4U with row 2 moved down
     * gives 1F 3U 2F 4U; the lowest unfrozen seq is 2, so row 2 at seq 3 is unfrozen. The grid
     * flags are then synced by handleRowEntryByDown.
     */
    private void moveDownRow(int[] rows) {
        int size = getModel().getEntryRowCount("rowentryentity");
        // The bottom check compares the last selected index with the last grid index, which is the
        // row count minus one.
        if (rows[rows.length-1] == size -1) {
            this.getView().showTipNotification(ResManager.loadKDString("已到达底部。", "DisplaySchemePlugin_6", "hrmp-hrptmc-formplugin"));
        }
        getModel().moveEntryRowsDown("rowentryentity", rows);
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);

        List<UserDisplayRow> rowList = userDisplaySchemeInfo.getRow();
        DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("rowentryentity");
        for(DynamicObject movedEntryEntity : movedEntryEntities){
            long fieldId = movedEntryEntity.getLong("rowfield.id");
            for(UserDisplayRow userDisplayRow : rowList){
                if(fieldId == userDisplayRow.getRowField()){
                    userDisplayRow.setSeq(movedEntryEntity.getInt("seq"));
                }
            }
        }
        rowList.sort(Comparator.comparingInt(UserDisplayRow::getSeq));
        UserDisplayRow row = rowList.stream()
                .filter(userDisplayRow -> Boolean.FALSE.equals(userDisplayRow.isRowFreeze()))
                .min(Comparator.comparing(UserDisplayRow::getSeq)).orElse(null);
        if(row != null){
            int seq = row.getSeq();
            for (UserDisplayRow userDisplayRow : rowList) {
                if(userDisplayRow.getSeq() > seq){
                    userDisplayRow.setRowFreeze(false);
                }
            }
        }
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
        handleRowEntryByDown(userDisplaySchemeInfo);
    }

    /**
     * Same as moving rows down, without freeze handling.
     */
    private void moveDownCol(int[] rows) {
        int size = getModel().getEntryRowCount("colentryentity");
        if (rows[rows.length-1] == size -1) {
            this.getView().showTipNotification(ResManager.loadKDString("已到达底部。", "DisplaySchemePlugin_6", "hrmp-hrptmc-formplugin"));
        }
        getModel().moveEntryRowsDown("colentryentity", rows);
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);

        List<UserDisplayCol> colList = userDisplaySchemeInfo.getCol();
        DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("colentryentity");
        for(DynamicObject movedEntryEntity : movedEntryEntities){
            long fieldId = movedEntryEntity.getLong("colfield.id");
            for(UserDisplayCol userDisplayRow : colList){
                if(fieldId == userDisplayRow.getColField()){
                    userDisplayRow.setSeq(movedEntryEntity.getInt("seq"));
                }
            }
        }
        colList.sort(Comparator.comparingInt(UserDisplayCol::getSeq));
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
    }

    /**
     * Same as moving columns down, for the index grid.
     */
    private void moveDownIndex(int[] rows) {
        int size = getModel().getEntryRowCount("indexentryentity");
        if (rows[rows.length-1] == size -1) {
            this.getView().showTipNotification(ResManager.loadKDString("已到达底部。", "DisplaySchemePlugin_6", "hrmp-hrptmc-formplugin"));
        }
        getModel().moveEntryRowsDown("indexentryentity", rows);
        String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
        UserDisplaySchemeInfo userDisplaySchemeInfo =
                (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);

        List<UserDisplayIndex> indexList = userDisplaySchemeInfo.getIndex();
        DynamicObjectCollection movedEntryEntities = getModel().getEntryEntity("indexentryentity");
        for(DynamicObject movedEntryEntity : movedEntryEntities){
            long fieldId = movedEntryEntity.getLong("indexfield.id");
            for(UserDisplayIndex userDisplayIndex : indexList){
                if(fieldId == userDisplayIndex.getIndexField()){
                    userDisplayIndex.setSeq(movedEntryEntity.getInt("seq"));
                }
            }
        }
        indexList.sort(Comparator.comparingInt(UserDisplayIndex::getSeq));
        getPageCache().put("userDisplaySchemeInfo", SerializationUtils.toJsonString(userDisplaySchemeInfo));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // The action ids match the close callbacks set by addDisplayScheme and editDisplayScheme.
        // A null return, when the dialog closes without data, is ignored inside both handlers.
        String actionId = evt.getActionId();
        switch (actionId) {
            case "addSchemeNameAndDesc":
                Map<String, Object> returnDataAdd = (Map) evt.getReturnData();
                this.setDisplaySchemeBaseInfoAfterAdd(returnDataAdd);
                break;
            case "editDisplayScheme":
                Map<String, Object> returnData = (Map) evt.getReturnData();
                this.setDisplaySchemeBaseInfoAfterEdit(returnData);
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        // Without a cached DIS_SCM_ID, every button except save is rejected with a tip. Add first
        // asks about unsaved changes, and the confirm callback then opens the add dialog.
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        String disScmId = getPageCache().get(DIS_SCM_ID);
        if(disScmId == null && !HRStringUtils.equals(key, "btnsave")) {
            this.getView().showTipNotification(ResManager.loadKDString("报表显示方案已删除,无法操作。", "DisplaySchemePlugin_6", "hrmp-hrptmc-formplugin"));
            return;
        }
        switch (key) {
            case "btnadd":
                boolean checkResult = this.checkDataChange("CALLBACK_CHECK_DATA_CHANGE_ADD");
                if (!checkResult) { // 本身没有变更、直接新增
                   this.addDisplayScheme();
                }
                break;
            case "btnedit":
                this.editDisplayScheme();
                break;
            case "btndelete":
                this.deleteDisplayScheme();
                break;
            default:
                break;
        }
    }
    /**
     * 删除报表显示方案
     */
    private void deleteDisplayScheme() {
        // 请选择方案或者新增方案后再操作
        boolean checkResult = this.checkSelectedSchm();
        // A default scheme cannot be deleted. Otherwise its id is parked in
        // CACHE_DELETE_DISPLAY_SCHEMA_ID, so the confirm branch deletes the scheme that was
        // selected when the question was asked.
        if (!checkResult) {
            return;
        }
        Object pkId = this.getPageCache().get("pkId");
        // 是否为默认显示方案
        DynamicObject dyObj = ReportDisplayHelper.queryRptDisplayScheme(Long.parseLong(pkId.toString()));
        boolean condition = dyObj != null && dyObj.getBoolean("defaultscheme");
        if (condition) {
            // 当前方案为默认方案，不允许删除。
            String warnTip = ResManager.loadKDString("当前方案为默认方案，不允许删除。", "DisplaySchemePlugin_7", "hrmp-hrptmc-formplugin");
            this.getView().showTipNotification(warnTip);
            return;
        }
        this.getPageCache().put("CACHE_DELETE_DISPLAY_SCHEMA_ID", pkId.toString());
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("CALLBACK_DELETE", this);
        // 方案删除后将无法恢复，确定删除吗？
        String confirmTip = ResManager.loadKDString("方案删除后将无法恢复，确定删除吗？", "DisplaySchemePlugin_8", "hrmp-hrptmc-formplugin");
        this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
    }

    /**
     * 检查是否选择和新建过了
     *
     * @return
     */
    private boolean checkSelectedSchm() {
        // Only checks that a scheme id is cached under "pkId" and shows a tip when it is not.
        Object pkId = this.getPageCache().get("pkId");
        if (pkId == null) {
            // 请选择方案或者新增方案后再操作。
            this.getView().showTipNotification(ResManager.loadKDString("请选择方案或者新增方案后再操作。", "DisplaySchemePlugin_9", "hrmp-hrptmc-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * 新增报表显示方案
     *
     * @param returnData
     */
    private void setDisplaySchemeBaseInfoAfterAdd(Map<String, Object> returnData) {
        // The new scheme record is created as soon as the dialog returns its name and description.
        // It is marked both as the pending selection and as temporary, so leaving without saving
        // deletes it through checkNewDisplaySchm. The defaults are rebuilt before
        // buildSchTree(true) selects it; as the only scheme, it is checked as the default.
        if (returnData == null) {
            return;
        }
        DynamicObject result = ReportDisplayHelper.addDisplayScheme("hrptmc_userdispscm", getReportFormId(), getPublishType(),returnData);

        this.getPageCache().put("CACHE_SELECTED_NODE", result.getString("id"));
        this.getPageCache().put(CACHE_IS_ADDNEW, String.valueOf(Boolean.TRUE));
        String type = getPageCache().get(IS_SUM);
        boolean isSum = HRStringUtils.equals(type, "0");
        String  disScmId = getPageCache().get(DIS_SCM_ID);
        buildUserDisplay(isSum, Long.parseLong(disScmId));
        buildSchTree(true);
    }

    /**
     * 编辑报表显示方案
     *
     * @param returnData
     */
    private void setDisplaySchemeBaseInfoAfterEdit(Map<String, Object> returnData) {
        // Updates the name and description of the scheme in "pkId" and runs the update operation
        // on the form's entity. Then it renames that node in place and refocuses it, without
        // rebuilding the tree.
        if (returnData == null) {
            return;
        }
        // 选中的树节点 id
        String pkId = this.getPageCache().get("pkId");

        DynamicObject schmObj = ReportDisplayHelper.updateDisplayScheme("hrptmc_userdispscm", pkId,returnData);

        new OperationServiceImpl()
                .localInvokeOperation(OPTION_DONOTHING_UPDATE, new DynamicObject[]{this.getModel().getDataEntity()}, OperateOption.create());

        TreeView schmTreeView = this.getView().getControl("schmtreeview");

        // The name field is a multilingual value, and the node shows its text for the current
        // locale.
        OrmLocaleValue name = (OrmLocaleValue) schmObj.get("name");
        TreeNode currNode = new TreeNode("", pkId, name.getLocaleValue());
        schmTreeView.updateNode(currNode);
        schmTreeView.focusNode(currNode);
    }

    /**
     * 新增显示方案弹框
     */
    private void addDisplayScheme() {
        // 弹出确定名称和描述
        FormShowParameter showParameter = new FormShowParameter();
        // Opens the name and description dialog in a new main tab. "type" is set to "new", and its
        // close callback id is what closedCallBack matches.
        showParameter.setFormId("hrptmc_displayinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "addSchemeNameAndDesc"));
        showParameter.setCustomParam("type", "new");
        // 新增方案
        showParameter.setCaption(ResManager.loadKDString("新增方案", "DisplaySchemePlugin_10", "hrmp-hrptmc-formplugin"));
        this.getView().showForm(showParameter);

        // Runs after showForm, using the page id of the parameter that was just shown.
        setCacheForDisplayInfo(showParameter);
    }


    /**
     * 编辑显示方案弹框
     */
    private void editDisplayScheme() {
        // 请选择方案或者新增方案后再操作。
        boolean checkResult = this.checkSelectedSchm();
        // Passes the current name in the current locale, the id and the description to the dialog,
        // read by id from the scheme table.
        if (!checkResult) {
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_displayinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "editDisplayScheme"));

        // 构建名称和描述
        Long pkId = Long.parseLong(this.getPageCache().get("pkId"));
        DynamicObject schmObj = queryRptDisplaySchemeObj(pkId);

        showParameter.setCustomParam("name", schmObj.getLocaleString("name").getLocaleValue());
        showParameter.setCustomParam("id", schmObj.get("id"));
        showParameter.setCustomParam("schemedesc", schmObj.get("schemedesc"));

        showParameter.setCaption(ResManager.loadKDString("编辑方案", "DisplaySchemePlugin_11", "hrmp-hrptmc-formplugin"));
        this.getView().showForm(showParameter);
        setCacheForDisplayInfo(showParameter);

    }

    /**
     * 执行操作之前
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Before a save runs, it validates and cancels the operation when validation fails.
        // Otherwise it records a scheme change for the report, clears "isChange" and writes the
        // cached layout and the default checkbox into the selected scheme's entries. The default
        // reset for other schemes follows in afterDoOperation.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        switch (opKey) {
            case "save":
                boolean checkResult = this.doValidBeforeSave();
                if (!checkResult) {
                    args.setCancel(true);
                    return;
                }
                String data = (String) this.getView().getFormShowParameter().getCustomParam("data");
                // 序列化成实体
                ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(data,
                        ReportManageConfigInfo.class);
                ReportManageService.addUserDispScmChg(reportManageConfigInfo.getId());
                getPageCache().remove("isChange");

                String pkIdStr = this.getPageCache().get("pkId");
                String userDisplaySchemeInfoStr = getPageCache().get("userDisplaySchemeInfo");
                UserDisplaySchemeInfo userDisplaySchemeInfo =
                        (UserDisplaySchemeInfo) SerializationUtils.fromJsonString(userDisplaySchemeInfoStr, UserDisplaySchemeInfo.class);
                Boolean isDefaultScheme = (Boolean) getModel().getValue("defaultscheme");
                ReportDisplayHelper.updateDisplaySchemeEntry("hrptmc_userdispscm", pkIdStr, userDisplaySchemeInfo, isDefaultScheme);
                break;
            default:
                break;
        }
    }

    /**
     * 保存前校验
     * @return
     */
    private boolean doValidBeforeSave() {
        // The name check runs only when a scheme is selected, because && stops at the first false.
        return this.checkSelectedSchm() && this.validDisplayName();
    }

    /**
     * 校验显示名称
     * @return
     */
    private boolean validDisplayName() {
        // Finds display names that appear more than once in the cached scheme list. A missing or
        // empty list fails with no message. Empty names are skipped, and a name whose set add
        // returns false is a repeat; for example A, B, A gives the repeats {A}.
        String schmNodes = this.getView().getPageCache().get("schmNodes");
        if(HRStringUtils.isEmpty(schmNodes)) {
            return false;
        }
        List<TreeNode> schMNodes = (List<TreeNode>) SerializationUtils.deSerializeFromBase64(schmNodes);
        if(CollectionUtils.isEmpty(schMNodes)) {
            return false;
        }
        Set<String> displayNameSet = Sets.newHashSetWithExpectedSize(schMNodes.size());
        Set<String> repeatDisplayNameSet = Sets.newHashSetWithExpectedSize(schMNodes.size());
        for(TreeNode treeNode : schMNodes) { // 遍历所有节点，过滤出重复的显示名称
            String displayName = treeNode.getText();
            if(HRStringUtils.isEmpty(displayName)) {
                continue;
            }
            if(!displayNameSet.add(displayName)) { // 当前节点的显示名称已存在
                repeatDisplayNameSet.add(displayName);
            }
        }
        if(!CollectionUtils.isEmpty(repeatDisplayNameSet)) {
            String repeatNameTip = ResManager.loadKDString("显示名称%s已存在。",
                    "DisplaySchemePlugin_12", "hrmp-hrptmc-formplugin");
            this.getView().showTipNotification(String.format(Locale.ROOT, repeatNameTip, ""));
            return false;
        }
        return true;
    }

    /**
     * 监听确认框的结果
     *
     * @param evt
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Only the Yes result runs an action. Any other result matters only for a scheme-tree
        // switch, where the focus goes back to the previous node.
        String callBackId = evt.getCallBackId();
        if (MessageBoxResult.Yes.equals(evt.getResult())) {
            switch (callBackId) {
                case "CALLBACK_DELETE":
                    // Runs the delete operation on the form's entity, then deletes the scheme
                    // parked by deleteDisplayScheme. pkId and the pending selection are cleared so
                    // buildSchTree selects the first remaining scheme.
                    new OperationServiceImpl()
                            .localInvokeOperation(OPTION_DONOTHING_DELETE, new DynamicObject[]{this.getModel().getDataEntity()}, OperateOption.create());
                    String pkId = this.getPageCache().get("CACHE_DELETE_DISPLAY_SCHEMA_ID");
                    ReportDisplayHelper.deleteRptDisplaySchemeById(Long.valueOf(pkId));
                    // 删除成功。
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "DisplaySchemePlugin_13", "hrmp-hrptmc-formplugin"));
                    this.getView().cacheFormShowParameter();
                    this.getPageCache().remove("pkId");
                    this.getPageCache().remove("CACHE_SELECTED_NODE");
                    this.buildSchTree(false);
                    // 记录已删除的方案 id，关闭时返回给父页面
                    String deleteIdsStr = this.getPageCache().get("deleteIds");
                    List<String> deleteIds = new ArrayList<>();
                    if (HRStringUtils.isNotEmpty(deleteIdsStr)) {
                        deleteIds = SerializationUtils.fromJsonStringToList(deleteIdsStr, String.class);
                    }
                    deleteIds.add(pkId);
                    this.getPageCache().put("deleteIds", SerializationUtils.toJsonString(deleteIds));
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_TREE":
                    // 删除临时方案
                    this.checkNewDisplaySchm();
                    this.refreshDisplaySchm(this.getPageCache().get("waitNodeId"));
                    this.getPageCache().remove("isChange");
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_CLOSE":
                    // Discards the same way, then closes again. Because isChange and the temporary
                    // marker are now gone, the second pass through beforeClosed finds nothing
                    // unsaved.
                    this.checkNewDisplaySchm();
                    this.getPageCache().remove("isChange");
                    this.getView().invokeOperation("close");
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_ADD":
                    this.addDisplayScheme();
                   break;
                default:
                    break;
            }
        } else {
            String nodeId;
            TreeView treeView;
            switch (callBackId) {
                case "CALLBACK_CHECK_DATA_CHANGE_TREE":
                    // The tree already moved focus to the clicked node, so focus is set back to
                    // the scheme still in "pkId".
                    nodeId = this.getPageCache().get("pkId");
                    treeView = this.getView().getControl("schmtreeview");
                    TreeNode focusNode = new TreeNode("", String.valueOf(nodeId), null);
                    treeView.focusNode(focusNode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 放弃未保存的新增方案时，删除该临时方案
     */
    private void checkNewDisplaySchm() {
        // Deletes the selected scheme only when it is marked as temporary, then drops the marker.
        // pkId stays cached, and refreshDisplaySchm falls back when that id no longer exists.
        Object pkId = this.getPageCache().get("pkId");
        if (pkId == null) {
            return;
        }
        String isAddNew = this.getPageCache().get(CACHE_IS_ADDNEW);
        // 删除临时方案
        if (Boolean.TRUE.toString().equals(isAddNew)) {
            ReportDisplayHelper.deleteRptDisplaySchemeById(Long.valueOf(pkId.toString()));
            this.getPageCache().remove(CACHE_IS_ADDNEW);
        }
    }

    /**
     * Treats a temporary new scheme or a set "isChange" as unsaved. In that case it shows a
     * confirm with relabelled buttons whose callback id tells confirmCallBack what to do next. It
     * returns true when the dialog was shown, so callers stop and let the callback finish.
     */
    private boolean checkDataChange(String callBackId) {
        // 是否新数据
        String isAddNew = this.getPageCache().get(CACHE_IS_ADDNEW);
        boolean isChange = false;
        String isChangeStr = this.getPageCache().get("isChange");
        if(String.valueOf(Boolean.TRUE).equals(isAddNew) || !HRStringUtils.isEmpty(isChangeStr)){
            isChange = true;
        }
        if(isChange){
            Map<Integer, String> btnNameMaps = new HashMap<>(16);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "DisplaySchemePlugin_14", "hrmp-hrptmc-formplugin"));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "DisplaySchemePlugin_15", "hrmp-hrptmc-formplugin"));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "DisplaySchemePlugin_16", "hrmp-hrptmc-formplugin");
            // Turns a literal backslash-r backslash-n sequence in the loaded text into a real line
            // break.
            msg = msg.replaceAll("\\\\r\\\\n","\r\n");
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackId, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(msg, "", options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }

        return isChange;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        // With no selected scheme, the close goes ahead and the changed flag is cleared. With one
        // selected and unsaved changes, the close is cancelled until the confirm callback closes
        // again. The deleted ids, which may be an empty list, are returned to the parent page.
        super.beforeClosed(evt);
        Object pkId = getPageCache().get("pkId");
        if (HRStringUtils.isEmpty((String) pkId)){
            this.getView().getModel().setDataChanged(false);
        }else {
            boolean checkResult = this.checkDataChange("CALLBACK_CHECK_DATA_CHANGE_CLOSE");
            if (checkResult) {
                evt.setCancel(true);
                return;
            }
        }
        String deleteIdsStr = this.getPageCache().get("deleteIds");
        List<String> deleteIds = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(deleteIdsStr)) {
            deleteIds = SerializationUtils.fromJsonStringToList(deleteIdsStr, String.class);
        }
        this.getView().returnDataToParent(deleteIds);
    }

    /**
     * 根据ID查询显示方案对象信息
     *
     * @param pkId
     * @return
     */
    private DynamicObject queryRptDisplaySchemeObj(Long pkId) {
        // Loads only the id, description and name of a scheme by primary key, for filling the edit
        // dialog.
        QFilter qFilter = new QFilter("id", "=", pkId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_userdispscm");
        return serviceHelper.queryOne("id,schemedesc,name", new QFilter[]{qFilter});
    }
}
