/*
 * Edits the permission-data rules of one analysis object, with one fieldentry row per
 * analysis-object field. beforeBindData loads the saved rules into the grid, and the fieldSelect
 * callback appends rows for newly chosen fields. Picking a permobj in a row works out that row's
 * permfield options. The options of all rows are kept in the page cache as a JSON list of maps
 * indexed by row, and setComboItem loads every row's options into the one shared permfield combo,
 * showing only the focused row's. Option values carry a "LINE<row>#" prefix so rows stay apart:
 * save strips it and row deletion renumbers it. The virtual-entity flag cached at bind time
 * decides whether entity numbers come from fieldpath.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.anobj.AnObjPermRuleService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.constant.anobj.AnObjPermRuleConstants;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjPermDataBo;

/**
 * hr-hrptmc-formplugin
 * <p>
 * 分析对象权限数据表单编辑插件
 * <p>
 */
public class AnObjPermDataPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, RowClickEventListener,
        AnalyseObjectConstants, AnObjPermRuleConstants {


    /**
     * Custom show parameter holding the analysis object id, read as a Long when rules are loaded
     * and saved.
     */
    private static final String PARAM_KEY_AN_OBJ_ID = "anObjId";

    /**
     * Page cache key for the JSON list of per-row option maps (field name to display name); list
     * index must equal the fieldentry row index.
     */
    private static final String CACHE_KEY_ALL_COMBO_ITEMS = "allComboItems";
    /**
     * 缓存分析对象是否虚实体查询
     */
    private static final String CACHE_KEY_IS_VIRTUAL = "virtualEntityAnObj";

    /**
     * Hooks the permobj F7 so its entity list can be filtered, and grid row clicks so the shared
     * permfield combo can switch rows.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit permObjEdit = this.getView().getControl("permobj");
        permObjEdit.addBeforeF7SelectListener(this);
        EntryGrid entryGrid = this.getView().getControl("fieldentry");
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        //获取分析对象属性
        Long anObjId = (Long) this.getView().getFormShowParameter().getCustomParam(PARAM_KEY_AN_OBJ_ID);
        //判断是否虚实体表查询
        boolean virtualEntityAnObj = AnalyseObjectService.getInstance().isVirtualEntityAnObj(anObjId);
        // Must be cached before isVirtualEntity() is called below, since that method reads the
        // flag back from the page cache.
        this.getPageCache().put(CACHE_KEY_IS_VIRTUAL, String.valueOf(virtualEntityAnObj));
        //获取分析对象权限数据配置规则
        List<AnObjPermDataBo> permRules = AnObjPermRuleService.getInstance().getPermRules(anObjId);
        if (!permRules.isEmpty()) {
            // Rows are created in one batch first so that each rule can be written by index; rule
            // order becomes row order.
            this.getModel().batchCreateNewEntryRow("fieldentry", permRules.size());
            MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
            int entryIndex = 0;
            boolean virtualEntity = isVirtualEntity();
            for (AnObjPermDataBo permRule : permRules) {
                //规则ID
                this.getModel().setValue("id", permRule.getId(), entryIndex);
                //字段
                DynamicObject anObjField = permRule.getAnObjField();
                this.getModel().setValue("field", anObjField, entryIndex);
                //字段控件类型：用于区分选择字段是枚举还是基础资料
                String controlType = anObjField.getString("controltype");
                //字段所属实体编号
                String entityNumber = anObjField.getString("entitynumber");
                if (virtualEntity) {
                    //存在虚实体，需要从fieldPath中重新获取entityNumber
                    String fieldPath = anObjField.getString("fieldpath");
                    // Keeps the text before the first dot, e.g. fieldpath "abc.def.ghi" gives
                    // entity number "abc".
                    entityNumber = fieldPath.substring(0, fieldPath.indexOf('.'));
                }
                MainEntityType mainEntityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
                //字段对象
                this.getModel().setValue("fieldobject", mainEntityType.getDisplayName().getLocaleValue(), entryIndex);
                // Only combo and multi-combo control types count as enum; any other value,
                // including null, is treated as basedata.
                if (HRStringUtils.equals(controlType, FieldControlType.COMBO.getValue())
                        || HRStringUtils.equals(controlType, FieldControlType.MUL_COMBO.getValue())) {
                    //枚举
                    this.getModel().setValue("fieldtype", "enum", entryIndex);
                } else {
                    //基础资料
                    this.getModel().setValue("fieldtype", "basedata", entryIndex);
                }
                //权限对象
                this.getModel().setValue("permobj", permRule.getPermObj(), entryIndex);
                //权限字段：带行号前缀，与下拉框选项值对应
                String suffix = "LINE" + entryIndex + "#";
                // e.g. row 2 with saved perm field "org" stores "LINE2#org", which matches the
                // option value setComboItem builds for row 2.
                this.getModel().setValue("permfield", suffix + permRule.getPermField(), entryIndex);
                entryIndex++;
            }
            //缓存下拉框内容，根据权限对象和字段类型动态变化
            this.getAllComboItems(false);
            //设置当前行对应的下拉框选项，并将其他行的选项隐藏
            this.setComboItem(0);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        //先判断当前变化的值哪一个字段
        String prop = args.getProperty().getName();
        // Only a permobj change recomputes a row's options; other property changes are passed to
        // the base class alone.
        if (HRStringUtils.equals(prop, "permobj")) {
            // Only the first change is read; its row is the row that changed.
            ChangeData changeData = args.getChangeSet()[0];
            //变更后的值
            Object newValue = changeData.getNewValue();
            int focusRow = changeData.getRowIndex();
            //权限字段默认清空
            this.getModel().setValue("permfield", null, focusRow);
            // Stays empty when permobj was cleared, which leaves that row with no options.
            Map<String, String> comboItems = Maps.newHashMapWithExpectedSize(16);
            if (newValue != null) {
                String permObjEntityNumber = ((DynamicObject) newValue).getString("number");
                String fieldType = (String) this.getModel().getValue("fieldtype", focusRow);
                DynamicObject fieldDy = (DynamicObject) this.getModel().getValue("field", focusRow);
                //字段基础资料编码
                String baseData = "";
                if (HRStringUtils.equals(fieldType, "basedata")) {
                    // Enum rows keep an empty baseData, because getComboItems ignores baseData for
                    // enum.
                    baseData = getFieldBaseData(fieldDy, isVirtualEntity(), new MainEntityTypeUtil());
                }
                // Only the cache is updated here; the combo control shows the new options when
                // setComboItem next runs, e.g. on a row click.
                comboItems = getComboItems(permObjEntityNumber, fieldType, baseData);
            }
            //更新下拉框信息
            updateComboItemsCache(focusRow, comboItems);
        }
    }

    /**
     * 点击分录行时切换为该行对应的下拉框选项
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        // A negative row means no data row was clicked, so the combo is left unchanged.
        if (row >= 0) {
            setComboItem(row);
        }
    }

    /**
     * 选择权限对象时过滤可选的实体
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
        //调用F7时先查询所有HR应用编码
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_cloud_app");
        // Reads every hbss_cloud_app record (empty filter array) to collect app numbers.
        DynamicObjectCollection hrAppAndCloudCol = helper.queryOriginalCollection("app.id, app.number", new QFilter[]{});
        List<String> appNums = hrAppAndCloudCol.stream().map(dy -> dy.getString("app.number")).collect(Collectors.toList());
        //通过上面的应用编码查询出应用的id
        helper = new HRBaseServiceHelper("bos_devportal_bizapp");
        // Maps those app numbers to devportal business app ids.
        DynamicObjectCollection bosAppDys = helper.queryOriginalCollection("id", new QFilter[]{new QFilter("number", "in", appNums)});
        List<String> appIds = bosAppDys.stream().map(appDy -> appDy.getString("id")).collect(Collectors.toList());
        //查询扩展应用的id
        DynamicObjectCollection bosAppExtDys = helper.queryOriginalCollection("id", new QFilter[]{new QFilter("masterid", "in", appIds)});
        // Adds extension apps whose masterid is one of the base app ids, so entities of extension
        // apps are also allowed.
        appIds.addAll(bosAppExtDys.stream().map(appExtDy -> appExtDy.getString("id")).collect(Collectors.toList()));
        //选择权限对象时设置权限对象过滤条件
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("bizappid", "in", appIds));
        //查询维度字段映射表,获取维度对应的实体id
        HRBaseServiceHelper dimMapHelper = new HRBaseServiceHelper("hrcs_entityctrl");
        // Loads every entity-control record with its entry rows; each record is tested against the
        // focused row below.
        DynamicObject[] dimMaps = dimMapHelper
                .query("entitytype.id, entryentity, entryentity.propkey, entryentity.dimension, entryentity.dimension.datasource", new QFilter[]{});
        //选择权限对象时动态过滤可配置的实体
        EntryGrid entryGrid = this.getView().getControl("fieldentry");
        // The focused grid row supplies the field type and field used for matching.
        int focusRow = entryGrid.getEntryState().getFocusRow();
        String fieldType = (String) getModel().getValue("fieldtype", focusRow);
        Set<String> entityIds = Sets.newHashSetWithExpectedSize(16);
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        for (DynamicObject dimMap : dimMaps) {
            DynamicObjectCollection entryEntity = dimMap.getDynamicObjectCollection("entryentity");
            // Basedata rows keep an entity only if one of its propkey fields is a basedata or
            // multi-basedata field on the same base entity as the row's field.
            if (HRStringUtils.equals(fieldType, "basedata")) {
                String entityId = dimMap.getString("entitytype.id");
                if (HRStringUtils.isEmpty(entityId)) {
                    continue;
                }
                //获取字段信息对应的基础资料，获取失败则跳过
                DynamicObject fieldDy = (DynamicObject) getModel().getValue("field", focusRow);
                String baseData = "";
                if (HRStringUtils.equals(fieldType, "basedata")) {
                    try {
                        // The same baseData is computed for every record; if resolving it throws,
                        // only the current record is skipped.
                        baseData = getFieldBaseData(fieldDy, isVirtualEntity(), mainEntityTypeUtil);
                    } catch (Exception ex) {
                        continue;
                    }
                }
                // An empty baseData adds nothing for this record.
                if (!HRStringUtils.isEmpty(baseData)) {
                    MainEntityType mainEntityType = null;
                    try {
                        // If the entity metadata cannot be loaded, the record is skipped.
                        mainEntityType = mainEntityTypeUtil.getMainEntityType(entityId);
                    } catch (Exception ex) {
                        continue;
                    }
                    for (DynamicObject row : entryEntity) {
                        String prop = row.getString("propkey");
                        // A propkey not found on the entity yields null, which fails both
                        // instanceof tests and is skipped.
                        IDataEntityProperty property = mainEntityType.getAllFields().get(prop);
                        if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
                            String dimEntityNum = ((IBasedataField) property).getBaseEntityId();
                            if (HRStringUtils.equals(baseData, dimEntityNum)) {
                                entityIds.add(dimMap.getString("entitytype.id"));
                                // One matching property is enough to allow the entity.
                                break;
                            }
                        }
                    }
                }
            } else {
                //所有明细里是否有一笔维度数据源匹配
                if (entryEntity.stream().anyMatch(row -> HRStringUtils.equals(fieldType, row.getString("dimension.datasource")))) {
                    entityIds.add(dimMap.getString("entitytype.id"));
                }
            }
        }
        // Adds to the app filter set above, so an entity must pass both filters to be listed.
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", entityIds));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "addfields")) {
            // Only opens the field picker; the rows are added later in closedCallBack.
            openFieldSelectF7();
        } else if (HRStringUtils.equals(operateKey, "deleteentry")) {
            //删除行数据时，对应行的下拉框动态内容也应该删除
            EntryGrid entryGrid = this.getView().getControl("fieldentry");
            int[] selectRows = entryGrid.getSelectRows();
            List<Map<String, String>> allComboItems = this.getAllComboItems(true);
            //从大到小删除，避免删除后索引偏移
            int[] sortedRows = Arrays.stream(selectRows).sorted().toArray();
            for (int i = sortedRows.length - 1; i >= 0; i--) {
                int index = sortedRows[i];
                // Indices past the cached list are skipped, since rows added without a permobj may
                // have no cache entry.
                if (index < allComboItems.size()) {
                    allComboItems.remove(index);
                }
            }
            //重新设置
            this.getPageCache().put(CACHE_KEY_ALL_COMBO_ITEMS, SerializationUtils.toJsonString(allComboItems));
        } else if (HRStringUtils.equals(operateKey, "save")) {
            //保存时不允许权限对象为空，或者权限对象字段为空
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("fieldentry");
            // A single row missing permobj or permfield cancels the whole save, and no prefix is
            // stripped.
            if (entryEntity.stream().anyMatch(row -> row.getDynamicObject("permobj") == null || HRStringUtils.isEmpty(row.getString("permfield")))) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写必填项。", "AnObjPermDataPlugin_2",
                        "hrmp-hrptmc-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //剔除权限字段多余的前缀
            for (DynamicObject row : entryEntity) {
                String permField = row.getString("permfield");
                // "LINE2#org" becomes "org"; a value with no '#' gives indexOf -1, so substring(0)
                // keeps it whole.
                row.set("permfield", permField.substring(permField.indexOf('#') + 1));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Runs whether or not the delete succeeded.
        if (HRStringUtils.equals(operateKey, "deleteentry")) {
            //删除行后按新的行号重新设置下拉框选项和权限字段前缀
            EntryGrid entryGrid = this.getView().getControl("fieldentry");
            int focusRow = entryGrid.getEntryState().getFocusRow();
            // The focus row is negative when no row is focused, e.g. after every row is deleted.
            if (focusRow >= 0) {
                this.setComboItem(focusRow);
            }
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("fieldentry");
            for (int i = 0; i < entryEntity.size(); i++) {
                String permField = entryEntity.get(i).getString("permfield");
                if (HRStringUtils.isNotEmpty(permField)) {
                    // e.g. after row 0 is deleted, the old row 1 value "LINE1#org" is now at index
                    // 0 and becomes "LINE0#org", matching the prefix setComboItem builds for index
                    // 0.
                    String newPermField = "LINE" + i + "#" + permField.substring(permField.indexOf('#') + 1);
                    if (!HRStringUtils.equals(permField, newPermField)) {
                        this.getModel().setValue("permfield", newPermField, i);
                    }
                }
            }
        }
        // Rules are passed to the service only after a save that reported success; a null result
        // persists nothing.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            if (HRStringUtils.equals(operateKey, "save")) {
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("fieldentry");
                Long anObjId = (Long) this.getView().getFormShowParameter().getCustomParam(PARAM_KEY_AN_OBJ_ID);
                // The permfield values here were already stripped of their prefix in
                // beforeDoOperation.
                AnObjPermRuleService.getInstance().savePermRules(anObjId, entryEntity);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Action id set by openFieldSelectF7 when it opened the field picker.
        if (HRStringUtils.equals(actionId, "fieldSelect")) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) event.getReturnData();
            if (rows == null || rows.isEmpty()) {
                return;
            }
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("fieldentry");
            // New rows are appended, so writing starts at the old row count.
            int entryIndex = entryEntity.size();
            this.getModel().batchCreateNewEntryRow("fieldentry", rows.size());
            boolean virtualEntity = isVirtualEntity();
            MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
            for (ListSelectedRow row : rows) {
                //设置字段信息
                Object primaryKeyValue = row.getPrimaryKeyValue();
                // Setting the primary key loads the field object, which is read back on the next
                // line.
                this.getModel().setValue("field", primaryKeyValue, entryIndex);
                //获取字段信息
                DynamicObject fieldDy = (DynamicObject) this.getModel().getValue("field", entryIndex);
                //设置字段类型信息
                String controlType = fieldDy.getString("controltype");
                //字段所属实体编号
                String entityNumber = fieldDy.getString("entitynumber");
                if (virtualEntity) {
                    //存在虚实体，需要从fieldPath中重新获取entityNumber
                    String fieldPath = fieldDy.getString("fieldpath");
                    entityNumber = fieldPath.substring(0, fieldPath.indexOf('.'));
                }
                MainEntityType mainEntityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
                //字段对象
                this.getModel().setValue("fieldobject", mainEntityType.getDisplayName().getLocaleValue(), entryIndex);
                if (HRStringUtils.equals(controlType, FieldControlType.COMBO.getValue())
                        || HRStringUtils.equals(controlType, FieldControlType.MUL_COMBO.getValue())) {
                    //枚举
                    this.getModel().setValue("fieldtype", "enum", entryIndex);
                } else {
                    //基础资料
                    this.getModel().setValue("fieldtype", "basedata", entryIndex);
                }
                // New rows get no permobj and no cache entry; updateComboItemsCache pads the list
                // when a permobj is later chosen.
                entryIndex++;
            }
        }
    }

    /**
     * 是否基于虚实体分析对象
     *
     * @return 缓存中标记为虚实体分析对象时返回true
     */
    private boolean isVirtualEntity() {
        String virtualEntity = this.getPageCache().get(CACHE_KEY_IS_VIRTUAL);
        // Returns false when the flag was never cached.
        return HRStringUtils.equals(virtualEntity, "true");
    }

    /**
     * 获取缓存中的所有下拉框选项内容
     *
     * @param fromCache 是否从缓存表中进行获取
     * @return 下拉框内容
     */
    private List<Map<String, String>> getAllComboItems(boolean fromCache) {
        // With fromCache true a non-empty cached list is returned as is; otherwise the list is
        // rebuilt from the model rows and written back.
        if (fromCache) {
            String allComboItemsStr = this.getPageCache().get(CACHE_KEY_ALL_COMBO_ITEMS);
            if (HRStringUtils.isNotEmpty(allComboItemsStr)) {
                // Deserialized with the raw List class, so the maps come back in the serializer's
                // generic form.
                return SerializationUtils.fromJsonString(allComboItemsStr, List.class);
            }
        }
        List<Map<String, String>> allComboItems = Lists.newArrayListWithCapacity(10);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("fieldentry");
        if (entryEntity.isEmpty()) {
            // Returns without writing the cache when the grid has no rows.
            return allComboItems;
        }
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        boolean virtualEntity = isVirtualEntity();
        for (DynamicObject row : entryEntity) {
            String fieldType = row.getString("fieldtype");
            DynamicObject permObjDy = (DynamicObject) row.get("permobj");
            if (permObjDy != null) {
                String entityNumber = permObjDy.getString("number");
                // Computed for enum rows too; getComboItems does not use it for enum.
                String baseData = getFieldBaseData(row.getDynamicObject("field"), virtualEntity, mainEntityTypeUtil);
                Map<String, String> comboItems = getComboItems(entityNumber, fieldType, baseData);
                allComboItems.add(comboItems);
            } else {
                // A row without permobj gets an empty map so later indices stay aligned with rows.
                allComboItems.add(Maps.newHashMapWithExpectedSize(16));
            }
        }
        //写入缓存
        this.getPageCache().put(CACHE_KEY_ALL_COMBO_ITEMS, SerializationUtils.toJsonString(allComboItems));
        return allComboItems;
    }

    /**
     * 更新下拉框缓存选项
     *
     * @param rowIndex 第rowIndex行更新
     * @param itemMap  更新的选项缓存
     */
    private void updateComboItemsCache(int rowIndex, Map<String, String> itemMap) {
        List<Map<String, String>> allComboItems = this.getAllComboItems(true);
        int size = allComboItems.size();
        // e.g. size 2 and rowIndex 4: the loop runs i = 0..2, adding 3 maps, so size becomes 5 and
        // index 4 can be set.
        if (rowIndex >= size) {
            //如果要变更的位置超过缓存的部分，需要先在缓存中添加占位
            for (int i = 0; i <= rowIndex - size; i++) {
                allComboItems.add(Maps.newHashMapWithExpectedSize(16));
            }
        }
        allComboItems.set(rowIndex, itemMap);
        this.getPageCache().put(CACHE_KEY_ALL_COMBO_ITEMS, SerializationUtils.toJsonString(allComboItems));
    }

    /**
     * 获取下拉框选项内容
     *
     * @param entityNumber 选择的权限对象实体编码
     * @param fieldType    当前选择的字段类型
     * @param baseData     当前选择字段的基础资料所属实体
     * @return 下拉框选项列表
     */
    private Map<String, String> getComboItems(String entityNumber, String fieldType, String baseData) {
        //获取权限字段配置信息
        List<String> permConfigFields = AnObjPermRuleService.getInstance().getPermConfigFields(entityNumber);
        // An entity with no configured permission fields yields no options.
        if (permConfigFields.isEmpty()) {
            return Maps.newHashMapWithExpectedSize(16);
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // Enum rows are offered combo fields; all other rows get basedata or multi-basedata fields
        // whose base entity equals baseData. Only configured permission fields qualify either way.
        if (HRStringUtils.equals(fieldType, "enum")) {
            return dataEntityType.getAllFields().values().stream()
                    .filter(field -> permConfigFields.contains(field.getName()))
                    .filter(field -> field instanceof ComboProp)
                    .collect(Collectors.toMap(IMetadata::getName, field -> field.getDisplayName().getLocaleValue()));
        } else {
            return dataEntityType.getAllFields().values().stream()
                    .filter(field -> permConfigFields.contains(field.getName()))
                    .filter(field -> {
                        if (field instanceof BasedataProp && HRStringUtils.equals(((BasedataProp) field).getBaseEntityId(), baseData)) {
                            return true;
                        } else {
                            return field instanceof MulBasedataProp && HRStringUtils.equals(((MulBasedataProp) field).getBaseEntityId(), baseData);
                        }
                    })
                    .collect(Collectors.toMap(IMetadata::getName, field -> field.getDisplayName().getLocaleValue()));
        }
    }

    /**
     * 根据行索引设置当前下拉框选项内容
     *
     * @param rowIndex 行索引
     */
    private void setComboItem(int rowIndex) {
        // One combo control serves every row, so its item list holds the options of all rows.
        ComboEdit permFieldEdit = (ComboEdit) this.getControl("permfield");
        List<ComboItem> items = Lists.newArrayListWithCapacity(10);
        List<Map<String, String>> allComboItems = getAllComboItems(true);
        // When the cache has no entry for the row, the combo keeps its current items.
        if (allComboItems.size() <= rowIndex) {
            //下拉框缓存未覆盖该行时，不进行设置
            return;
        }
        Map<String, String> comboItems = allComboItems.get(rowIndex);
        if (comboItems == null) {
            return;
        }
        // e.g. rowIndex 1 with map {org: Org} yields a visible item "Org" whose value is
        // "LINE1#org".
        String suffix = "LINE" + rowIndex + "#";
        for (Map.Entry<String, String> entry : comboItems.entrySet()) {
            ComboItem item = new ComboItem();
            String number = entry.getKey();
            String name = entry.getValue();
            item.setCaption(new LocaleString(name));
            //设置字段前缀
            item.setValue(suffix + number);
            item.setItemVisible(true);
            items.add(item);
        }
        // The other rows' items are added hidden, so a value stored in any row, such as
        // "LINE0#org", still has a matching option in the shared list.
        for (int i = 0; i < allComboItems.size(); i++) {
            if (i == rowIndex) {
                //当前行的字段已经添加，跳过
                continue;
            }
            suffix = "LINE" + i + "#";
            Map<String, String> itemMap = allComboItems.get(i);
            for (Map.Entry<String, String> entry : itemMap.entrySet()) {
                ComboItem item = new ComboItem();
                String number = entry.getKey();
                String name = entry.getValue();
                item.setCaption(new LocaleString(name));
                //设置字段前缀
                item.setValue(suffix + number);
                //隐藏其他行的字段，所有行的选项一次性添加，根据选择的行索引切换显示和隐藏
                item.setItemVisible(false);
                items.add(item);
            }
        }
        // Replaces the whole item list each time, so visibility is reset on every call.
        permFieldEdit.setComboItems(items);
    }

    /**
     * 打开分析对象字段选择F7
     */
    private void openFieldSelectF7() {
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("hrptmc_anobjfield_f7", true);
        //设置为查找模式
        listShowParameter.setLookUp(true);
        //设置标题
        listShowParameter.setCaption(ResManager.loadKDString("字段选择", "AnObjPermDataPlugin_1",
                "hrmp-hrptmc-formplugin", new Object[0]));
        //设置显示类型为模态
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Restricts the picker to the fields of the analysis object this form was opened for.
        Object anObjId = this.getView().getFormShowParameter().getCustomParam(PARAM_KEY_AN_OBJ_ID);
        //设置分析对象为过滤条件
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("anobj", "=", anObjId));
        //添加只显示ID字段和下拉框字段的过滤
        QFilter qFilter1 = new QFilter("fieldalias", "like", "%.id");
        QFilter qFilter2 = new QFilter("controltype", "in",
                new Object[]{FieldControlType.COMBO.getValue(), FieldControlType.MUL_COMBO.getValue()});
        listShowParameter.getListFilterParameter().getQFilters().add(qFilter1.or(qFilter2));
        //只显示字段路径不为空的字段
        QFilter qFilter3 = new QFilter("fieldpath", "is not null", null).and("fieldpath", "!=", " ");
        listShowParameter.getListFilterParameter().getQFilters().add(qFilter3);
        //添加只显示未选中过的字段
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("fieldentry");
        if (!entryEntity.isEmpty()) {
            // Fields already used in a row are hidden, so each field can be added only once.
            Set<Long> selectedFieldIds = entryEntity.stream()
                    .map(field -> field.getDynamicObject("field").getLong("id"))
                    .collect(Collectors.toSet());
            QFilter qFilter4 = new QFilter("id", "not in", selectedFieldIds);
            listShowParameter.getListFilterParameter().getQFilters().add(qFilter4);
        }
        //添加回调监听
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "fieldSelect"));
        // The picked rows come back to closedCallBack under the action id fieldSelect.
        this.getView().showForm(listShowParameter);
    }

    /**
     * 通过字段信息以及分析对象的信息获取对应的基础资料编码
     *
     * @param fieldDy      字段对象
     * @param virtualField 是否字段所属实体为虚实体
     * @return 字段对应的基础资料编码
     */
    private String getFieldBaseData(DynamicObject fieldDy, boolean virtualField, MainEntityTypeUtil mainEntityTypeUtil) {
        String fieldAlias = fieldDy.getString("fieldalias");
        String fieldEntityNum = fieldDy.getString("entitynumber");
        if (virtualField) {
            // For virtual entities fieldpath is used both as the alias and as the source of the
            // entity prefix before the first dot.
            fieldAlias = fieldDy.getString("fieldpath");
            fieldEntityNum = fieldAlias.substring(0, fieldAlias.indexOf('.'));
        }
        //获取字段对应的基础资料实体编码
        return AnalyseObjectUtil.parseFieldAliasGetBaseDataNum(fieldEntityNum, fieldAlias, mainEntityTypeUtil);
    }

}
