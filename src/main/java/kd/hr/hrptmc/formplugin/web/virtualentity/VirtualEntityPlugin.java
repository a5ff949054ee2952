/*
 * Backs an edit form for a virtual entity record that holds two entries: a scene entry with one
 * row per supported scene, and a field entry. When a handler class is chosen in classpath, the
 * class is loaded by reflection. If it implements IVirtualEntityService, its VirtualConfigInfo
 * decides which scene rows have an editable issupport cell, and on a change the scene rows are
 * rebuilt first. Field rows are added through a modal multi-select list whose close callback
 * merges the picked rows into the field rows serialized in the page cache under "dynColl".
 * Deleting field rows is blocked for fields that analysis objects reference. The "dynColl"
 * snapshot is written in beforeBindData and rewritten after each add, callback and delete, so the
 * later handlers rely on it being set first.
 */
package kd.hr.hrptmc.formplugin.web.virtualentity;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.virtulentity.IVirtualEntityService;
import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRBaseDataCommonEdit;
import kd.hr.hrptmc.business.anobj.virtualentity.VirtualEntityService;
import kd.hr.hrptmc.common.constant.anobj.VirtualEntityConstants;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 虚拟实体插件
 */

public class VirtualEntityPlugin extends HRBaseDataCommonEdit implements VirtualEntityConstants, ReportManageConstants, BeforeF7SelectListener {

    /**
     * Key of the scene entry, whose rows each pair a scene number with a display name and an
     * issupport flag.
     */
    private static final String VIRTUAL_SCENE_ENTITY = "virtualscene";

    /**
     * Key of the field entry. Its rows are also kept as a serialized string in the page cache
     * under "dynColl".
     */
    private static final String VIRTUAL_FIELD_ENTITY = "virtualfields";

    private static final int NUM_ENTITY = 4;

    /**
     * These field keys are used both in model calls and as TableValueSetter columns. The order in
     * which columns are added to a setter must match the order of values in each row array.
     */
    private static final String SCENE_NUMBER = "senenumber";

    private static final String SCENE_NAME = "scenename";

    private static final String IS_SUPPORT = "issupport";

    private static final String FIELD_NUMBER = "fieldnumber";

    private static final String FIELD_NAME = "fieldname";

    private static final String FIELD_VALUE_TYPE = "fieldvaluetype";

    private static final String CONTROL_TYPE = "controltype";

    private static final String COMPLEX_TYPE = "complextype";

    private static final String FIELD_PATH = "fieldpath";

    private static final String IS_COMMON_FIELD = "iscommonfield";

    private static final String GROUP = "group";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) this.getModel().getValue(VIRTUAL_FIELD_ENTITY);
        Object[] objects = dynamicObjectCollection.toArray();
        // Serializing against the entry's own type lets the delete handler and the callback
        // rebuild the same rows later without going through the model.
        String serialize = DynamicObjectSerializeUtil.serialize(objects, dynamicObjectCollection.getDynamicObjectType());
        this.getPageCache().put("dynColl", serialize);
        // The delete handler reads this number to ask which fields are referenced. If the number
        // is empty, deletion skips both the reference check and the cache update.
        this.getPageCache().put("number", (String) this.getModel().getValue("number"));

        DynamicObjectCollection oldEntryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(VIRTUAL_SCENE_ENTITY);
        // Gathers the current scene rows into a separate collection, so the lookup below walks a
        // fixed set while values are written back through the model.
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection(oldEntryEntity.getDynamicObjectType(), null);
        for (DynamicObject dynamicObject : oldEntryEntity) {
            dynamicObjects.add(dynamicObject);
        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus operationStatus = formShowParameter.getStatus();
        OperationStatus addNewStatus = OperationStatus.ADDNEW;
        // A new record stops here, so its scene names and enablement are set only by
        // propertyChanged once a class is chosen.
        if (addNewStatus.equals(operationStatus)) {
            return;
        }
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }

        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(VIRTUAL_SCENE_ENTITY);
        // For each row index i, the first gathered row with the same scene number supplies the
        // issupport value written at i. For example, an "orgTree" row at index 1 takes the flag of
        // the first "orgTree" row found.
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dyn = (DynamicObject) entryEntity.get(i);
            String number = dyn.getString(SCENE_NUMBER);
            for (DynamicObject dynamicObject : dynamicObjects) {
                if (HRStringUtils.equals(number, dynamicObject.getString(SCENE_NUMBER))) {
                    this.getView().getModel().setValue(IS_SUPPORT, dynamicObject.getBoolean(IS_SUPPORT), i);
                    break;
                }
            }
        }

        // Without a handler class the method ends after restoring the flags, and no enablement is
        // applied.
        DynamicObject virtualClassDy = (DynamicObject) this.getModel().getValue("classpath");
        if (null == virtualClassDy) {
            return;
        }
        String className = virtualClassDy.getString("classname");
        try {
            // The class name comes from the chosen base data record. The class must be loadable
            // and have an accessible no-argument constructor for newInstance to succeed.
            Class<?> cls = Class.forName(className);
            Object obj = cls.newInstance();
            if (obj instanceof IVirtualEntityService) {
                IVirtualEntityService virtualEntityService = (IVirtualEntityService) obj;
                VirtualConfigInfo configInfo = virtualEntityService.getVirtualConfig();
                // A null config is replaced by a fresh VirtualConfigInfo, so setVirtualSceneEntity
                // always receives an object. Its getters then return whatever defaults that class
                // holds.
                if (null == configInfo) {
                    configInfo = new VirtualConfigInfo();
                }
                setVirtualSceneEntity(configInfo);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("配置错误，该类没有实现虚实体取数接口。", "VirtualEntityPlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
            }
        } catch (ClassNotFoundException ex) {
            this.getView().showTipNotification(ResManager.loadKDString("没有找到%s。", "VirtualEntityPlugin_6", "hrmp-hrptmc-formplugin", new Object[]{className}));
        } catch (InstantiationException | IllegalAccessException ex) {
            this.getView().showTipNotification(ResManager.loadKDString("无法实例化%s。", "VirtualEntityPlugin_7", "hrmp-hrptmc-formplugin", new Object[]{className}));
        }
    }

    @Override
    protected List<String> getUnCheckField() {
        // Appends the scene entry key to the list from the base class and returns that same list.
        List<String> uncheckFieldList = super.getUnCheckField();
        uncheckFieldList.add(VIRTUAL_SCENE_ENTITY);
        return uncheckFieldList;
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    /**
     * Walks the scene rows and handles the five known scene numbers. For each, it sets the
     * localized name and leaves the issupport cell in that row enabled only when the matching
     * VirtualConfigInfo getter is true. Rows with any other number are left untouched. For
     * example, if getOrgTree() is false, the "orgTree" row's issupport cell is disabled.
     */
    private void setVirtualSceneEntity(VirtualConfigInfo virtualConfigInfo) {
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(VIRTUAL_SCENE_ENTITY);
        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject dynamicObject = (DynamicObject) entryEntity.get(index);
            String number = dynamicObject.getString(SCENE_NUMBER);
            // These number strings must equal the ones written by buildEntity, or no row receives
            // a name or enablement.
            if (HRStringUtils.equals(number, "totalRow")) {
                this.getModel().setValue(SCENE_NAME
                        , ResManager.loadKDString("总计行", "VirtualEntityPlugin_0", "hrmp-hrptmc-formplugin", new Object[0]), index);
                this.getView().setEnable(virtualConfigInfo.getTotalRow(), index, new String[]{IS_SUPPORT});
            }
            if (HRStringUtils.equals(number, "orgTree")) {
                this.getModel().setValue(SCENE_NAME
                        , ResManager.loadKDString("组织树", "VirtualEntityPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]), index);
                this.getView().setEnable(virtualConfigInfo.getOrgTree(), index, new String[]{IS_SUPPORT});
            }
            if (HRStringUtils.equals(number, "customSort")) {
                this.getModel().setValue(SCENE_NAME
                        , ResManager.loadKDString("自定义排序", "VirtualEntityPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]), index);
                this.getView().setEnable(virtualConfigInfo.getCustomSort(), index, new String[]{IS_SUPPORT});
            }
            if (HRStringUtils.equals(number, "fieldSort")) {
                this.getModel().setValue(SCENE_NAME
                        , ResManager.loadKDString("字段排序", "VirtualEntityPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]), index);
                this.getView().setEnable(virtualConfigInfo.getFieldSort(), index, new String[]{IS_SUPPORT});
            }
            if (HRStringUtils.equals(number, "hisDateQuery")) {
                this.getModel().setValue(SCENE_NAME
                        , ResManager.loadKDString("历史时段查询", "VirtualEntityPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]), index);
                this.getView().setEnable(virtualConfigInfo.getHisDateQuery(), index, new String[]{IS_SUPPORT});
            }
        }
    }

    /**
     * Replaces the scene entry with exactly five rows, one per known scene, each with its
     * localized name and issupport set to false. The three columns are added in the same order as
     * the values in each row array.
     */
    private void buildEntity() {
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        this.getModel().deleteEntryData(VIRTUAL_SCENE_ENTITY);
        TableValueSetter tvs = new TableValueSetter(new String[0]);
        tvs.addField(SCENE_NUMBER, new Object[0]);
        tvs.addField(SCENE_NAME, new Object[0]);
        tvs.addField(IS_SUPPORT, new Object[0]);
        tvs.addRow(new Object[]{"totalRow", ResManager.loadKDString("总计行", "VirtualEntityPlugin_0", "hrmp-hrptmc-formplugin", new Object[0]), Boolean.FALSE});
        tvs.addRow(new Object[]{"orgTree", ResManager.loadKDString("组织树", "VirtualEntityPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]), Boolean.FALSE});
        tvs.addRow(new Object[]{"customSort", ResManager.loadKDString("自定义排序", "VirtualEntityPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]), Boolean.FALSE});
        tvs.addRow(new Object[]{"fieldSort", ResManager.loadKDString("字段排序", "VirtualEntityPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]), Boolean.FALSE});
        tvs.addRow(new Object[]{"hisDateQuery", ResManager.loadKDString("历史时段查询", "VirtualEntityPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]), Boolean.FALSE});
        // The batch creation is wrapped in beginInit and endInit. updateView then refreshes the
        // grid so the new rows show.
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow(VIRTUAL_SCENE_ENTITY, tvs);
        dataModel.endInit();
        this.getView().updateView(VIRTUAL_SCENE_ENTITY);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        if ("classpath".equals(fieldKey)) {
            // Only the first change-set entry is read. Clearing the field yields null, which
            // returns early and leaves the scene entry as it was.
            DynamicObject virtualClassDy = (DynamicObject)e.getChangeSet()[0].getNewValue();
            if (null == virtualClassDy) {
                return;
            }
            String className = virtualClassDy.getString("classname");
            try {
                Class<?> cls = Class.forName(className);
                Object obj = cls.newInstance();
                if (obj instanceof IVirtualEntityService) {
                    IVirtualEntityService virtualEntityService = (IVirtualEntityService)obj;
                    VirtualConfigInfo configInfo = virtualEntityService.getVirtualConfig();
                    if (null == configInfo) {
                        configInfo = new VirtualConfigInfo();
                    }
                    buildEntity();
                    setVirtualSceneEntity(configInfo);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("配置错误，该类没有实现虚实体取数接口。", "VirtualEntityPlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
                }
            } catch (ClassNotFoundException ex) {
                this.getView().showTipNotification(ResManager.loadKDString("没有找到%s。", "VirtualEntityPlugin_6", "hrmp-hrptmc-formplugin", new Object[]{className}));
            } catch (InstantiationException | IllegalAccessException ex) {
                this.getView().showTipNotification(ResManager.loadKDString("无法实例化%s。", "VirtualEntityPlugin_7", "hrmp-hrptmc-formplugin", new Object[]{className}));
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Routes clicks on the advcontoolbarap toolbar to beforeItemClick and the cloud field's
        // lookup to beforeF7Select.
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"advcontoolbarap"});
        BasedataEdit cloudEdit = this.getView().getControl("cloud");
        cloudEdit.addBeforeF7SelectListener(this);
    }

    // 云：仅可选择 hbss_cloud 中已配置的云
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // The check on the field name means only the cloud field's lookup is narrowed.
        String fieldKey = event.getProperty().getName();
        if (HRStringUtils.equals(fieldKey, "cloud")) {
            HRBaseServiceHelper cloudHelper = new HRBaseServiceHelper("hbss_cloud");
            // Reads every hbss_cloud record, sorted by index, and collects the id of each
            // referenced cloud. The list filter then keeps only those ids, so with no configured
            // clouds the filter uses an empty id set.
            DynamicObject[] clouds = cloudHelper.query("cloud,index", new QFilter[0], "index asc");
            List<String> bizCloudIdList = Arrays.stream(clouds).map(el ->
                    el.getString("cloud.id")).collect(Collectors.toList());

            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", bizCloudIdList));
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        if (HRStringUtils.equals("newinputentrybar", evt.getItemKey())) {
            Object value = this.getModel().getValue("classpath");
            // The picker needs the class name, so adding is refused with a message until a class
            // is chosen. addField reads classname from this same value.
            if (Objects.isNull(value)) {
                this.getView().showMessage(ResManager.loadKDString("请选择虚拟对象处理类别。", "VirtualEntityPlugin_8", "hrmp-hrptmc-formplugin", new Object[0]));
                return;
            }
            addField();
            // The snapshot taken here shows the entry before the picker returns, and
            // closedCallBack replaces it once rows are added.
            DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) this.getModel().getValue(VIRTUAL_FIELD_ENTITY);
            Object[] objects = dynamicObjectCollection.toArray();
            String serialize = DynamicObjectSerializeUtil.serialize(objects, dynamicObjectCollection.getDynamicObjectType());
            this.getPageCache().put("dynColl", serialize);
        } else if (HRStringUtils.equals("deleteinputentrybar", evt.getItemKey())) {
            FormShowParameter showParameter = getView().getFormShowParameter();
            // In add-new status the delete goes ahead without the reference check, and the cache
            // is left unchanged.
            if (showParameter.getStatus() == OperationStatus.ADDNEW) {
                return;
            }
            int[] selectRows = ((EntryGrid) getControl(VIRTUAL_FIELD_ENTITY)).getSelectRows();
            String dynColl = this.getPageCache().get("dynColl");
            String number = this.getPageCache().get("number");
            // If either cache value is empty or nothing is selected, the check is skipped and the
            // delete proceeds uncancelled.
            if (HRStringUtils.isEmpty(number) || HRStringUtils.isEmpty(dynColl) || selectRows.length == 0) {
                return;
            }

            // Rebuilds the cached rows into a fresh collection of the entry's type. Ids are read
            // from this collection, not from the model, and this collection is what gets trimmed
            // later.
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection(((DynamicObjectCollection) this.getModel().getValue(VIRTUAL_FIELD_ENTITY)).getDynamicObjectType(), null);
            Object[] valueArr = DynamicObjectSerializeUtil.deserialize(dynColl, dynamicObjectCollection.getDynamicObjectType());
            for (Object dynamicObject : valueArr) {
                dynamicObjectCollection.add((DynamicObject) dynamicObject);
            }

            // Selected row indexes are turned into entry ids here. The indexes refer to positions
            // in the cached rows, a collection of their own that holds the grid's rows in order.
            List<Long> list = Lists.newArrayListWithExpectedSize(selectRows.length);
            for (int i = 0; i < selectRows.length; i++) {
                long id = ((DynamicObject) dynamicObjectCollection.get(selectRows[i])).getLong("id");
                list.add(id);
            }

            // 校验所选字段是否已被分析对象引用
            Map<Long, Boolean> longBooleanMap = VirtualEntityService.getInstance().virtualEntityFieldsIsRefByAnaObj(number, list);
            if (longBooleanMap.size() > 0) {
                // Names of referenced rows are joined with '、'. For example, fields A and B give
                // "A、B、", and the last separator is cut before the name list goes into the
                // message.
                StringBuilder sb = new StringBuilder();
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    if (longBooleanMap.containsKey(dynamicObject.getLong("id"))) {
                        if (longBooleanMap.get(dynamicObject.getLong("id"))) {
                            sb.append(dynamicObject.getString(FIELD_NAME)).append('、');
                        }
                    }
                }
                if (sb.length() > 0) {
                    String substring = sb.substring(0, sb.length() - 1);
                    this.getView().showMessage(String.format(ResManager.loadKDString("字段%s已被分析对象引用，无法删除。", "VirtualEntityPlugin_9", "hrmp-hrptmc-formplugin", new Object[0]), substring));
                    // Cancelling stops the platform's delete, so the grid and the cache both stay
                    // unchanged when any selected field is referenced.
                    evt.setCancel(true);
                    return;
                }
            }

            // Removes from the cached copy every row whose id was selected, then stores the
            // trimmed copy back, so the next add or delete sees the rows without them.
            Iterator<DynamicObject> iterator = dynamicObjectCollection.iterator();
            while (iterator.hasNext()) {
                DynamicObject next = iterator.next();
                long aLong = next.getLong("id");
                if (list.contains(aLong)) {
                    iterator.remove();
                }
            }

            String serialize = DynamicObjectSerializeUtil.serialize(dynamicObjectCollection.toArray(), dynamicObjectCollection.getDynamicObjectType());
            this.getPageCache().put("dynColl", serialize);

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        if (HRStringUtils.equals(actionId, "addField")) {
            // A null result or an empty selection returns early, leaving both the entry and the
            // cache as they were.
            if (evt.getReturnData() == null) {
                return ;
            }
            DynamicObjectCollection returnData = (DynamicObjectCollection)evt.getReturnData();
            if (returnData == null) {
                return ;
            }
            if (returnData.size() <= 0) {
                return ;
            }
            DynamicObjectCollection value = new DynamicObjectCollection();
            String dynColl = this.getPageCache().get("dynColl");

            DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) this.getModel().getValue(VIRTUAL_FIELD_ENTITY);
            // With no cache string the merge starts empty, so the rebuilt entry holds only the
            // picked rows.
            if (HRStringUtils.isNotEmpty(dynColl)) {
                Object[] valueArr = DynamicObjectSerializeUtil.deserialize(dynColl, dynamicObjectCollection.getDynamicObjectType());
                for (Object dynamicObject : valueArr) {
                    value.add((DynamicObject) dynamicObject);
                }
            }
            DynamicObjectCollection coll = new DynamicObjectCollection();
            coll.addAll(value);

            // Keys come only from the cached rows, so duplicates among the picked rows themselves
            // are all kept. Collectors.toMap throws IllegalStateException if two cached rows share
            // a field number. For example, cached a and b plus picked a and c give rows a, b, c in
            // that order.
            Map<String, DynamicObject> fieldNumberToRow = value.stream().collect(Collectors.toMap(entry -> entry.getString("fieldnumber"), entry -> entry));
            for (DynamicObject dynamicObject : returnData) {
                    if (fieldNumberToRow.containsKey(dynamicObject.getString(FIELD_NUMBER))) {
                        continue;
                    } else {
                        coll.add(dynamicObject);
                    }
            }
            // Clears the entry and creates every row anew from coll, copying its values. The eight
            // columns are added in the same order as the values in the row array below.
            this.getModel().deleteEntryData(VIRTUAL_FIELD_ENTITY);
            AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
            TableValueSetter tvs = new TableValueSetter(new String[0]);
            tvs.addField(FIELD_NUMBER, new Object[0]);
            tvs.addField(FIELD_NAME, new Object[0]);
            tvs.addField(FIELD_VALUE_TYPE, new Object[0]);
            tvs.addField(CONTROL_TYPE, new Object[0]);
            tvs.addField(COMPLEX_TYPE, new Object[0]);
            tvs.addField(FIELD_PATH, new Object[0]);
            tvs.addField(IS_COMMON_FIELD, new Object[0]);
            tvs.addField(GROUP, new Object[0]);

            for (DynamicObject dynamicObject : coll) {
                dynamicObject.getString("id");
                String fieldNumber = dynamicObject.getString(FIELD_NUMBER);
                String fieldName = dynamicObject.getString(FIELD_NAME);
                String fieldValueType = dynamicObject.getString(FIELD_VALUE_TYPE);
                String controlType = dynamicObject.getString(CONTROL_TYPE);
                String complexType = dynamicObject.getString(COMPLEX_TYPE);
                String fieldPath = dynamicObject.getString(FIELD_PATH);
                boolean isCommonField = dynamicObject.getBoolean(IS_COMMON_FIELD);
                // The group is passed by its id, while the other columns are copied as strings or
                // a boolean.
                Object group = dynamicObject.get("group.id");

                tvs.addRow(new Object[]{fieldNumber, fieldName, fieldValueType, controlType, complexType, fieldPath, isCommonField, group});
            }

            dataModel.beginInit();
            dataModel.batchCreateNewEntryRow(VIRTUAL_FIELD_ENTITY, tvs);
            dataModel.endInit();
            this.getView().updateView(VIRTUAL_FIELD_ENTITY);
            // The cache is refreshed from the recreated rows. Their ids, not those of the picked
            // list rows, are what later deletes and the picker's preselection read.
            DynamicObjectCollection col = (DynamicObjectCollection) this.getModel().getValue(VIRTUAL_FIELD_ENTITY);
            String serialize = DynamicObjectSerializeUtil.serialize(col.toArray(), dynamicObjectCollection.getDynamicObjectType());
            this.getPageCache().put("dynColl", serialize);

        }
    }

    /**
     * Opens the hrptmc_virtentfields list as a modal multi-select lookup sized 900 by 500 pixels.
     * It passes the handler class name as the custom parameter "classpath". The "addField" action
     * id routes the result to closedCallBack.
     */
    private void addField() {
        ListShowParameter listFormShowParameter = new ListShowParameter();
        listFormShowParameter.setFormId("bos_listf7");
        listFormShowParameter.setBillFormId("hrptmc_virtentfields");
        listFormShowParameter.setLookUp(true);
        listFormShowParameter.setShowTitle(false);
        listFormShowParameter.setMultiSelect(true);
        DynamicObject value = (DynamicObject) this.getModel().getValue("classpath");
        // classpath must already be set. beforeItemClick checks this before calling here.
        String classname = value.getString("classname");
        listFormShowParameter.setCustomParam("classpath", classname);

        StyleCss css = new StyleCss();
        css.setWidth("900px");
        css.setHeight("500px");
        String dynColl = this.getPageCache().get("dynColl");
        // The ids of the cached rows are passed as the list's preselected rows. With no cache
        // string, nothing is preselected.
        if (HRStringUtils.isNotEmpty(dynColl)) {
            DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) this.getModel().getValue(VIRTUAL_FIELD_ENTITY);
            Object[] valueArr = DynamicObjectSerializeUtil.deserialize(dynColl, dynamicObjectCollection.getDynamicObjectType());
            List<Long> ids = Lists.newArrayListWithCapacity(valueArr.length);
            for (Object dynamicObject : valueArr) {
                ids.add(((DynamicObject)dynamicObject).getLong("id"));
            }
            listFormShowParameter.setSelectedRows(ids.toArray());
        }

        listFormShowParameter.getOpenStyle().setInlineStyleCss(css);
        listFormShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listFormShowParameter.setCloseCallBack(new CloseCallBack(this, "addField"));
        this.getView().showForm(listFormShowParameter);
    }

}
