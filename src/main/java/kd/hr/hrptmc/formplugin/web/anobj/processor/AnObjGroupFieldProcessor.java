/*
 * Manages the grouped-assignment fields of a custom analysis object edit form. The fields are kept
 * as a JSON list in the page cache under "cache_group_fields", and the front-end custom control
 * "groupfieldcontrol" is driven by setData maps whose "method" key names the action. In a typical
 * round trip, showGroupField adds or opens a field and pushes it to the control. The control sends
 * the edited field back, and updateGroupFieldsCache writes it into the cached list at the field's
 * own index, then reruns a pending save. Validation, transfer to calculated fields and removal all
 * read that cached list, so each field's index must equal its position in the list. Other
 * page-cache keys shared here are "sideBar", "openBaseDataF7_ItemIndex", "fromOp" and
 * "currentBarFlag".
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnObjSideBarService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.constant.anobj.AnObjGroupFieldConstants;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.util.ReportCommonUtils;
import kd.hr.hrptmc.formplugin.web.anobj.AnalyseObjectCommonEdit;

/**
 * 自定义分析对象-分组赋值字段
 *
 */
public class AnObjGroupFieldProcessor extends AnObjCommonProcessor implements AnalyseObjectConstants, AnObjGroupFieldConstants {

    public AnObjGroupFieldProcessor(AnalyseObjectCommonEdit plugin) {
        super(plugin);
    }

    /**
     * 初始化分组赋值字段控件，并给已选枚举类型字段填充相关数据
     */
    public void initGroupFieldControl() {
        // Enum-based fields get their enum item lists reloaded from the data entity, using one
        // handler for all of them. The list is then written back so the cache holds the fresh
        // items.
        List<AnObjGroupField> groupFields = getCacheGroupFields();
        if (!groupFields.isEmpty()) {
            AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(this.getModel().getDataEntity(),
                    new MainEntityTypeUtil());
            for (AnObjGroupField groupField : groupFields) {
                if (HRStringUtils.equals(groupField.getType(), "enum")) {
                    setEnumItemToGroupField(groupField.getAnObjField(), groupField, enumFieldHandler);
                }
            }
            this.putGroupFieldsToCache(groupFields);
        }
        // The control gets only the "init" method and "edit" status here; field contents reach it
        // later through the addGroupField and editGroupField messages.
        CustomControl customcontrol = (CustomControl) this.getView().getControl("groupfieldcontrol");
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        dataMap.put("method", "init");
        dataMap.put("status", "edit");
        customcontrol.setData(dataMap);
    }

    /**
     * 向自定义控件请求当前显示的分组赋值字段
     */
    public void requestCurrentGroupField() {
        CustomControl customcontrol = (CustomControl) this.getView().getControl("groupfieldcontrol");
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        dataMap.put("method", "getCurrentGroupField");
        // The timestamp gives every request payload a different value from the one before.
        dataMap.put("time", System.currentTimeMillis());
        customcontrol.setData(dataMap);
    }

    /**
     * 校验所有分组字段
     * 
     * @return true 校验通过
     */
    public boolean validateAllGroupField() {
        // Starts true and is combined with &&, so once one field fails, the later fields are never
        // validated. For fields A, B and C where B fails, C is skipped. This also keeps errorMsg
        // empty before each call, which matters because validateGroupField tests the whole
        // buffer's length.
        boolean result = true;
        List<AnObjGroupField> cacheGroupFields = getCacheGroupFields();
        List<QueryFieldBo> cacheQueryFields = getCacheQueryFields(false);
        List<CalculateFieldBo> cacheCalculateFields = getCacheCalculateFields(false);
        StringBuilder errorMsg = new StringBuilder();
        for (AnObjGroupField cacheGroupField : cacheGroupFields) {
            // showTip is false, so each failing check only appends its text, and the combined text
            // is shown once below.
            result = result && validateGroupField(cacheGroupField, cacheGroupFields, cacheQueryFields,
                    cacheCalculateFields, false, errorMsg);
        }
        // A single notification carries every collected message, concatenated with no separator.
        if (errorMsg.length() > 0) {
            this.getView().showTipNotification(errorMsg.toString());
        }
        return result;
    }

    /**
     * 校验保存分组赋值字段
     *
     * @param groupField           传入分组赋值字段信息
     * @param cacheGroupFields     所有缓存的分组赋值字段信息
     * @param cacheQueryFields     缓存的查询字段信息
     * @param cacheCalculateFields 缓存的计算字段信息
     */
    public boolean validateGroupField(AnObjGroupField groupField, List<AnObjGroupField> cacheGroupFields,
                                      List<QueryFieldBo> cacheQueryFields, List<CalculateFieldBo> cacheCalculateFields,
                                      boolean showTip, StringBuilder errorMsg) {
        //先更新缓存
        cacheGroupFields.set(groupField.getIndex(), groupField);
        // The three presence checks below all run and append to errorMsg before any early return.
        // The field's index must lie inside cacheGroupFields, or the set above throws.
        if (HRStringUtils.isEmpty(groupField.getNumber())) {
            String msg = ResManager.loadKDString("请填写分组赋值字段编码。",
                    "AnObjGroupFieldProcessor_1",
                    "hrmp-hrptmc-formplugin",
                    new Object[0]);
            errorMsg.append(msg);
            if (showTip) {
                this.getView().showTipNotification(msg);
            }
        } else if (!ReportCommonUtils.validateNumber(groupField.getNumber())) {
            String msg = ResManager.loadKDString("分组赋值字段编码仅支持英文大小写、数字与下划线，不区分大小写。",
                    "AnObjGroupFieldProcessor_9",
                    "hrmp-hrptmc-formplugin",
                    new Object[0]);
            errorMsg.append(msg);
            if (showTip) {
                this.getView().showTipNotification(msg);
            }
        }
        // A name object whose value for the current locale is empty counts as missing.
        if (groupField.getName() == null || HRStringUtils.isEmpty(groupField.getName().getLocaleValue())) {
            String msg = ResManager.loadKDString("请填写分组赋值字段名称。",
                    "AnObjGroupFieldProcessor_2",
                    "hrmp-hrptmc-formplugin",
                    new Object[0]);
            errorMsg.append(msg);
            if (showTip) {
                this.getView().showTipNotification(msg);
            }
        }
        // The grouping basis can be either a query field or a calculated field; only having
        // neither fails.
        if (groupField.getAnObjField() == null && groupField.getAnObjCalField() == null) {
            String msg = ResManager.loadKDString("分组赋值字段的分组赋值依据不能为空。",
                    "AnObjGroupFieldProcessor_3",
                    "hrmp-hrptmc-formplugin",
                    new Object[0]);
            errorMsg.append(msg);
            if (showTip) {
                this.getView().showTipNotification(msg);
            }
        }
        // Because the test is on the shared buffer, any text already in errorMsg from the caller
        // also ends validation here with false.
        if (errorMsg.length() > 0) {
            return false;
        }
        //检查命名重复(检查编码项是否和查询字段或自定义计算字段重复)
        long sameNumCount = cacheGroupFields.stream()
                .filter(cacheField -> HRStringUtils.equals(cacheField.getNumber(), groupField.getNumber()))
                .count();
        // sameNumCount counts the field itself, since it was just set into the list, so only a
        // count above 1 means another group field shares the number. Query fields are matched by
        // alias and calculated fields by field number, and any single match there is a clash. For
        // group numbers ["A","A"], sameNumCount is 2 and the field is rejected.
        long otherSameNumCount = cacheQueryFields.stream()
                .filter(fieldBo -> HRStringUtils.equals(fieldBo.getFieldAlias(), groupField.getNumber()))
                .count();
        otherSameNumCount += cacheCalculateFields.stream()
                .filter(calculateFieldBo -> HRStringUtils.equals(calculateFieldBo.getFieldNumber(), groupField.getNumber()))
                .count();
        // Names are compared by their current-locale value. Group fields without a name are
        // skipped, and the checks above guarantee this field's own name is non-null.
        long sameNameCount = cacheGroupFields.stream()
                .filter(cacheField -> cacheField.getName() != null && HRStringUtils.equals(cacheField.getName().getLocaleValue(), groupField.getName().getLocaleValue()))
                .count();
        long otherSameNameCount = cacheQueryFields.stream()
                .filter(fieldBo -> HRStringUtils.equals(fieldBo.getFieldName().getLocaleValue(), groupField.getName().getLocaleValue()))
                .count();
        otherSameNameCount += cacheCalculateFields.stream()
                .filter(calculateFieldBo -> HRStringUtils.equals(calculateFieldBo.getFieldName().getLocaleValue(), groupField.getName().getLocaleValue()))
                .count();
        // Number and name clashes are reported independently, so both messages can be appended for
        // one field.
        if (sameNumCount > 1 || otherSameNumCount > 0) {
            //编码项和字段重复
            String msg = String.format(Locale.ROOT, ResManager.loadKDString("分组赋值字段编码“%s”与其他字段重复。",
                    "AnObjGroupFieldProcessor_10",
                    "hrmp-hrptmc-formplugin",
                    new Object[0]), groupField.getNumber());
            errorMsg.append(msg);
            if (showTip) {
                this.getView().showTipNotification(msg);
            }
        }
        if (sameNameCount > 1 || otherSameNameCount > 0) {
            String msg = String.format(Locale.ROOT, ResManager.loadKDString("分组赋值字段名称“%s”与其他字段重复。",
                    "AnObjGroupFieldProcessor_11",
                    "hrmp-hrptmc-formplugin",
                    new Object[0]), groupField.getName());
            errorMsg.append(msg);
            if (showTip) {
                this.getView().showTipNotification(msg);
            }
        }
        if (errorMsg.length() > 0) {
            return false;
        }
        // The template takes the field's locale name as %1$s and the joined item tips as %2$s.
        String msgStart = ResManager.loadKDString("分组赋值字段“%1$s”: %2$s请修改。",
                "AnObjGroupFieldProcessor_4",
                "hrmp-hrptmc-formplugin",
                new Object[0]);
        StringBuilder tips = new StringBuilder();
        // Item-level problems are wrapped into one message prefixed with the field name. Each tip
        // from validateGroupItems is followed by a comma.
        if (!this.validateGroupItems(tips, groupField)) {
            if (tips.length() > 0) {
                errorMsg.append(String.format(msgStart, groupField.getName().getLocaleValue(), tips));
            }
            // With showTip on, the whole buffer is shown here as one notification, unlike the
            // earlier checks, which each showed their own tip.
            if (showTip && errorMsg.length() > 0) {
                this.getView().showTipNotification(errorMsg.toString());
            }
            return false;
        }
        return true;
    }

    /**
     * 校验保存分组赋值字段的分组信息
     *
     * @param tips       校验不通过时的提示信息
     * @param groupField 分组赋值字段信息
     * @return true 校验通过
     */
    private boolean validateGroupItems(StringBuilder tips, AnObjGroupField groupField) {
        // Checks every group item and returns false if any fails, while collecting a tip for each
        // failure. index is the 1-based item position used in messages, and each path through the
        // loop advances it exactly once.
        boolean result = true;
        List<AnObjGroupField.GroupItem> group = groupField.getGroup();
        int index = 1;
        for (AnObjGroupField.GroupItem groupItem : group) {
            //校验分组名称
            boolean isUnGroupItem = groupItem.getUnGroupItem() != null && groupItem.getUnGroupItem();
            if (groupItem.getItemName() == null || HRStringUtils.isEmpty(groupItem.getItemName().getLocaleValue())) {
                String tip;
                if (isUnGroupItem) {
                    tip = ResManager.loadKDString("请完善未分组的名称。",
                            "AnObjGroupFieldProcessor_12",
                            "hrmp-hrptmc-formplugin",
                            new Object[0]);
                } else {
                    tip = String.format(Locale.ROOT, ResManager.loadKDString("第%s条分组设置的分组名称不允许为空。",
                            "AnObjGroupFieldProcessor_5",
                            "hrmp-hrptmc-formplugin",
                            new Object[0]), index);
                }
                tips.append(tip).append(",");
                result = false;
            }
            //校验分组条件值
            if (groupItem.getUnGroupItem() != null && groupItem.getUnGroupItem()) {
                // Ungrouped items carry no condition, so only their name is checked.
                index++;
                continue;
            }
            String itemCondition = groupItem.getItemCondition();
            if (HRStringUtils.isEmpty(itemCondition)) {
                String tip = String.format(Locale.ROOT, ResManager.loadKDString("第%s条分组设置的条件不允许为空。",
                        "AnObjGroupFieldProcessor_6",
                        "hrmp-hrptmc-formplugin",
                        new Object[0]), index);
                tips.append(tip).append(",");
                result = false;
                index++;
                continue;
            }

            // For number-type fields, the condition is JSON whose "value" entry must hold exactly
            // two non-empty bounds. {"value":["1","10"]} passes, while ["1",""] or a single value
            // fails. Enum, base-data and datetime fields only need a non-empty condition string.
            if ("number".equals(groupField.getType())) {
                Map<String, Object> itemMap = SerializationUtils.fromJsonString(itemCondition, Map.class);
                List<String> values = (List<String>) itemMap.get("value");
                //数字区间的两个值均不能为空
                if (values.size() != 2 || HRStringUtils.isEmpty(values.get(0)) || HRStringUtils.isEmpty(values.get(1))) {
                    String tip = String.format(Locale.ROOT, ResManager.loadKDString("第%s条分组设置的数字不允许为空。",
                            "AnObjGroupFieldProcessor_7",
                            "hrmp-hrptmc-formplugin",
                            new Object[0]), index);
                    tips.append(tip).append(",");
                    result = false;
                }
            }
            index++;
        }
        return result;
    }


    /**
     * 选中多个分组赋值字段控件，将分组赋值字段转为计算字段
     *
     * @param groupFieldIndexList 分组字段下标
     */
    public List<CalculateFieldBo> transferCalculateFields(List<Integer> groupFieldIndexList) {
        // An empty selection returns an empty list without reading any cache.
        if (groupFieldIndexList.isEmpty()) {
            return Lists.newArrayListWithCapacity(10);
        }
        List<AnObjGroupField> cacheGroupFields = getCacheGroupFields();
        List<QueryFieldBo> cacheQueryFields = getCacheQueryFields(false);
        List<CalculateFieldBo> cacheCalculateFields = getCacheCalculateFields(true);
        // The result keeps cache order, not the order of the requested indexes: asking for [2,0]
        // yields field 0, then field 2. Each field is validated silently with its own buffer, so
        // an invalid field is simply left out and does not block the others.
        return cacheGroupFields.stream()
                .filter(field -> groupFieldIndexList.contains(field.getIndex()))
                .filter(field -> validateGroupField(field, cacheGroupFields, cacheQueryFields, cacheCalculateFields, false, new StringBuilder()))
                .map(field -> AnObjGroupFieldService.getInstance().transferGroupField(cacheCalculateFields, cacheQueryFields, field))
                .collect(Collectors.toList());
    }

    /**
     * 前端传递当前分组赋值字段，更新分组赋值字段缓存
     */
    public void updateGroupFieldsCache(String currentGroupFieldStr) {
        // A blank payload from the control is ignored and leaves the cache unchanged.
        if (HRStringUtils.isEmpty(currentGroupFieldStr)) {
            return;
        }
        AnObjGroupField anObjGroupField = SerializationUtils.fromJsonString(currentGroupFieldStr, AnObjGroupField.class);
        updateGroupFieldCache(anObjGroupField);
    }

    /**
     * Replaces the cached entry at the field's own index, so that index must already exist in the
     * list. The "fromOp" marker is removed before save is invoked, so a later cache update does
     * not start another save.
     */
    private void updateGroupFieldCache(AnObjGroupField anObjGroupField) {
        List<AnObjGroupField> cacheGroupFields = getCacheGroupFields();
        cacheGroupFields.set(anObjGroupField.getIndex(), anObjGroupField);
        putGroupFieldsToCache(cacheGroupFields);

        //由保存操作触发时，更新缓存后重新执行保存
        if (HRStringUtils.equals("save", (String)this.getView().getPageCache().get("fromOp"))) {
            this.getView().getPageCache().remove("fromOp");
            this.getView().invokeOperation("save");
        }
    }

    /**
     * 获取所有的作为分组赋值依据的字段
     *
     * @return 分组赋值依据的字段名称
     */
    public List<String> getAllGroupFieldsDependFieldsNumberList() {
        // The alias or number of each group field's basis goes into the list, in cache order and
        // with duplicates kept. A field whose fieldType does not match the basis object it holds
        // contributes nothing.
        List<String> result = Lists.newArrayListWithExpectedSize(10);
        List<AnObjGroupField> cacheGroupFields = getCacheGroupFields();
        cacheGroupFields.forEach(field -> {
            if (HRStringUtils.equals(field.getFieldType(), "field") && field.getAnObjField() != null) {
                result.add(field.getAnObjField().getFieldAlias());
            } else if (HRStringUtils.equals(field.getFieldType(), "calField") && field.getAnObjCalField() != null) {
                result.add(field.getAnObjCalField().getFieldNumber());
            }
        });
        return result;
    }

    /**
     * 将分组赋值字段信息写入缓存
     *
     * @param anObjGroupFields 分组赋值字段信息
     */
    public void putGroupFieldsToCache(List<AnObjGroupField> anObjGroupFields) {
        // The whole list is serialized and replaces the previous cache entry.
        this.getView().getPageCache().put("cache_group_fields", JSON.toJSONString(anObjGroupFields));
    }

    /**
     * 打开基础资料F7界面
     */
    public void openBaseDataF7(String args) {

        // args carries the group field under "anObjGroupField" and the item position under
        // "index". The field is re-serialized so it can be bound to AnObjGroupField.
        Map<String, Object> param = JSON.parseObject(args);

        String groupFieldStr = JSON.toJSONString(param.get("anObjGroupField"));
        AnObjGroupField groupField = JSON.parseObject(groupFieldStr, AnObjGroupField.class);
        int itemIndex = (Integer) param.get("index");

        //记录当前分组项下标，供F7回调时使用
        this.getView().getPageCache().put("openBaseDataF7_ItemIndex", String.valueOf(itemIndex));
        String baseDataNum = groupField.getAnObjField().getBaseDataNum();

        // The list opens on the base data entity named by the basis query field, so the field must
        // have a query-field basis.
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(baseDataNum, true);
        //如果传进来的条件不为空，赋值，首次进入时回显已选条件
        if (groupField.getGroup() != null && itemIndex < groupField.getGroup().size() &&
                groupField.getGroup().get(itemIndex) != null) {
            String itemCondition = groupField.getGroup().get(itemIndex).getItemCondition();
            if (HRStringUtils.isNotEmpty(itemCondition)) {
                // A base-data item condition is a JSON list of {id, name} maps, the same shape
                // backF7Data produces. Ids are preselected as strings only when the id type is
                // "string"; otherwise "123" becomes 123L to match numeric primary keys.
                List<Map<String, Object>> selectedItems = SerializationUtils.fromJsonString(itemCondition, List.class);
                String baseDataIdType = groupField.getAnObjField().getBaseDataIdType();
                if (HRStringUtils.equals(baseDataIdType, "string")) {
                    listShowParameter.setSelectedRows(selectedItems.stream()
                            .map(item -> (item.get("id")))
                            .toArray());
                } else {
                    listShowParameter.setSelectedRows(selectedItems.stream()
                            .map(item -> Long.parseLong((String) item.get("id")))
                            .toArray());
                }
            }
        }
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // When the list closes, the result comes back to the plugin under the callback key
        // "baseDataF7Back".
        listShowParameter.setCloseCallBack(new CloseCallBack(this.getPlugin(), "baseDataF7Back"));
        this.getView().showForm(listShowParameter);
    }

    /**
     * 基础资料选择之后的回调，选择数据放入F7控件中
     *
     * @param rows 已选择的基础资料行
     */
    public void backF7Data(ListSelectedRowCollection rows) {
        // A cancelled or empty selection sends nothing, so the control keeps its current item
        // condition.
        if (rows == null || rows.isEmpty()) {
            return;
        }
        List<Map<String, String>> dataList = Lists.newArrayListWithExpectedSize(rows.size());
        for (ListSelectedRow row : rows) {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
            // Primary keys are sent as strings whatever their type; openBaseDataF7 converts them
            // back when preselecting.
            map.put("id", row.getPrimaryKeyValue().toString());
            map.put("name", row.getName());
            dataList.add(map);
        }

        CustomControl customcontrol = (CustomControl) this.getView().getControl("groupfieldcontrol");
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        // openBaseDataF7 must have run first, because a missing cache entry makes parseInt fail.
        String itemIndexStr = this.getView().getPageCache().get("openBaseDataF7_ItemIndex");
        dataMap.put("method", "backF7Data");
        dataMap.put("data", dataList);
        dataMap.put("index", Integer.parseInt(itemIndexStr));
        customcontrol.setData(dataMap);
    }

    /**
     * 选择分组赋值依据
     *
     * @param groupFieldStr 分组赋值字段信息
     */
    public void selectAnObjField(String groupFieldStr) {
        // The control sends every candidate basis field, and the one flagged "selected" supplies
        // the alias in its "number" entry. The alias is looked up among query fields and then
        // among calculated fields. If both lists matched, the calculated-field settings would be
        // applied last.
        AnObjGroupField groupField = JSON.parseObject(groupFieldStr, AnObjGroupField.class);
        Optional<Map<String, Object>> selectedOp = groupField.getSelectedFields().stream()
                .filter(field -> field.get("selected") != null && (boolean) field.get("selected"))
                .findAny();
        if (selectedOp.isPresent()) {
            String fieldAlias = (String) selectedOp.get().get("number");
            // Group items are cleared because their conditions depend on the old basis's type and
            // values.
            groupField.setGroup(null);
            List<QueryFieldBo> queryFields = getCacheQueryFields(true);
            List<CalculateFieldBo> calculateFields = getCacheCalculateFields(true);
            Optional<QueryFieldBo> queryFieldOp = queryFields.stream()
                    .filter(field -> HRStringUtils.equals(field.getFieldAlias(), fieldAlias))
                    .findAny();
            AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(getModel().getDataEntity(), new MainEntityTypeUtil());
            queryFieldOp.ifPresent(queryFieldBo -> {
                groupField.setFieldType("field");
                groupField.setType(getQueryFieldType(queryFieldBo));
                groupField.setAnObjField(queryFieldBo);
                if (HRStringUtils.equals(groupField.getType(), "enum")) {
                    // Only enum query fields need their item list loaded; the other types are
                    // entered as conditions on the control.
                    setEnumItemToGroupField(queryFieldBo, groupField, enumFieldHandler);
                }
            });
            Optional<CalculateFieldBo> calFieldOp = calculateFields.stream()
                    .filter(field -> HRStringUtils.equals(field.getFieldNumber(), fieldAlias))
                    .findAny();
            calFieldOp.ifPresent(calField -> {
                groupField.setFieldType("calField");
                groupField.setType(getCalFieldType(calField));
                groupField.setAnObjCalField(calField);
            });
        } else {
            // With nothing selected, only the query-field basis is cleared; any calculated-field
            // basis and the field type stay as they were.
            groupField.setAnObjField(null);
        }
        CustomControl customcontrol = (CustomControl) this.getView().getControl("groupfieldcontrol");
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);

        dataMap.put("method", "backSelectAnObjField");
        dataMap.put("anObjGroupField", groupField);
        customcontrol.setData(dataMap);

        // The cache is updated after the reply is sent, so a pending save marked in "fromOp"
        // reruns with the new basis.
        updateGroupFieldCache(groupField);
    }

    /**
     * 组装枚举字段信息，将其下的枚举项填充到分组赋值字段对象中
     *
     * @param queryFieldBo       查询字段信息
     * @param groupField         分组赋值字段对象信息
     * @param enumFieldHandler   枚举字段处理者
     */
    private void setEnumItemToGroupField(QueryFieldBo queryFieldBo, AnObjGroupField groupField
            , AnObjEnumFieldHandler enumFieldHandler) {
        // When a base-data field lacks its base data number, the number is derived from the entity
        // number and alias and stored on the query field object before enum items are loaded.
        if (AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()) && queryFieldBo.getBaseDataNum() == null) {
            String enumBaseData = AnalyseObjectUtil.parseFieldAliasGetBaseDataNum(queryFieldBo.getEntityNumber(),
                    queryFieldBo.getFieldAlias(),new MainEntityTypeUtil());
            queryFieldBo.setBaseDataNum(enumBaseData);
        }
        // Enum items are sent as {name, id} maps, the same shape used for base-data selections.
        List<Map<String, Object>> enumItemList = Lists.newArrayListWithCapacity(10);
        List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = enumFieldHandler.getEnumItems(queryFieldBo);
        for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
            Map<String, Object> item = Maps.newHashMapWithExpectedSize(2);
            item.put("name", enumItem.getName());
            item.put("id", enumItem.getValue());
            enumItemList.add(item);
        }
        groupField.setEnumItems(enumItemList);
    }

    /**
     * Precedence is enum, then base data, then datetime, and anything else becomes "number". A
     * base-data alias ending in ".name" gives "baseData". A base-data alias with another suffix
     * falls through to the datetime or number check.
     */
    private String getQueryFieldType(QueryFieldBo queryFieldBo) {
        boolean isEnum = AnalyseObjectUtil.isEnumType(queryFieldBo.getControlType());
        //基础资料类型只取名称和编码字段
        boolean isBaseData = AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()) &&
                (queryFieldBo.getFieldAlias().endsWith(".name") || queryFieldBo.getFieldAlias().endsWith(".number"));
        boolean isDate = HRStringUtils.equals(queryFieldBo.getValueType(), DataTypeEnum.DATETIME.getDataTypeKey());
        if (isEnum) {
            return "enum";
        }
        if (isBaseData) {
            return "baseData";
        }
        if (isDate) {
            return "datetime";
        }
        return "number";
    }

    /**
     * Calculated fields can only be datetime or number, so they never get enum or base-data
     * grouping.
     */
    private String getCalFieldType(CalculateFieldBo calculateFieldBo) {
        if (HRStringUtils.equals(calculateFieldBo.getValueType(), DataTypeEnum.DATETIME.getDataTypeKey())) {
            return "datetime";
        }
        return "number";
    }

    /**
     * 删除分组赋值字段
     *
     * @param groupFieldIndex 分组赋值字段下标
     */
    public boolean removeGroupField(int sideBarIndex, int groupFieldIndex) {
        // The entry is removed only from this local copy. If the reference check below refuses,
        // nothing is written back and the cache keeps the field.
        List<AnObjGroupField> cacheGroupFields = getCacheGroupFields();
        AnObjGroupField remove = cacheGroupFields.remove(groupFieldIndex);

        //判断是否报表引用
        Set<String> refByReportFieldAliasCollection = AnalyseObjectService.getInstance()
                .getRefByReportFieldAliasCollection((Long) this.getModel().getValue("id"));
        // Reports using this analysis object reference fields by number, and a referenced group
        // field cannot be deleted.
        if (refByReportFieldAliasCollection.contains(remove.getNumber())) {
            this.getView().showTipNotification(ResManager.loadKDString("分组赋值字段已被报表引用，无法删除。",
                    "AnObjGroupFieldProcessor_8",
                    "hrmp-hrptmc-formplugin",
                    new Object[0]));
            return false;
        }
        AnObjSideBarService.getInstance().removeSideBarFromCache(sideBarIndex, this.getView().getPageCache());
        //将当前工具栏标识重置为表格
        this.getView().getPageCache().put("currentBarFlag", "table");

        //删除分组赋值字段，更新index值
        int index = 0;
        // Renumbers the remaining fields so each index again equals its list position, as the
        // index-based cache updates require. Removing index 1 from indexes [0,1,2] leaves [0,1].
        for (AnObjGroupField cacheGroupField : cacheGroupFields) {
            cacheGroupField.setIndex(index++);
        }
        this.putGroupFieldsToCache(cacheGroupFields);
        //同时更新分组赋值字段侧边栏的groupFieldIndex
        List<AnObjSideBar> anObjSideBars = JSON.parseArray(this.getView().getPageCache().get("sideBar"), AnObjSideBar.class);
        index = 0;
        for (AnObjSideBar anObjSideBar : anObjSideBars) {
            if (HRStringUtils.equals(anObjSideBar.getType(), "groupField")) {
                anObjSideBar.setGroupFieldIndex(index++);
            }
        }
        this.getView().getPageCache().put("sideBar", JSON.toJSONString(anObjSideBars));
        return true;
    }

    /**
     * 显示分组赋值字段
     *
     * @param index 分组赋值字段下标
     * @param anObjSideBars 侧边栏信息
     * @param requestGroupField  是否向前端请求当前分组赋值字段数据。
     */
    public void showGroupField(int index, List<AnObjSideBar> anObjSideBars, boolean requestGroupField) {
        // The incoming index is 1-based and becomes a 0-based sidebar position. A position at or
        // past the end of the sidebar list creates a new group field. With 3 sidebars, index 4
        // becomes position 3, and a new sidebar is appended there.
        index--;
        List<AnObjGroupField> cacheGroupFields = getCacheGroupFields();
        if (index >= anObjSideBars.size()) {
            AnObjSideBar newAnObjSideBar = new AnObjSideBar();
            newAnObjSideBar.setIndex(index);
            newAnObjSideBar.setType("groupField");
            // The new field takes the next cache position, so its sidebar entry and its own index
            // both point to the entry appended below.
            newAnObjSideBar.setGroupFieldIndex(cacheGroupFields.size());
            anObjSideBars.add(newAnObjSideBar);

            AnObjGroupField anObjGroupField = new AnObjGroupField();
            anObjGroupField.setNumberLock(false);
            anObjGroupField.setIndex(cacheGroupFields.size());
            // A new field is offered every eligible basis field with none selected, and its number
            // stays editable.
            anObjGroupField.setSelectedFields(this.getCurrentSelectedFields(null));
            CustomControl customcontrol = (CustomControl) this.getView().getControl("groupfieldcontrol");
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            dataMap.put("method", "addGroupField");
            dataMap.put("enableLang", InteServiceHelper.getEnabledLang());
            dataMap.put("anObjGroupField", anObjGroupField);
            // Asks the control to also return its current field, so unsaved edits of the previous
            // field are not lost.
            if (requestGroupField) {
                dataMap.put("getCurrentGroupField", true);
            }
            customcontrol.setData(dataMap);

            cacheGroupFields.add(anObjGroupField);
            this.putGroupFieldsToCache(cacheGroupFields);
        } else {
            //已存在
            AnObjSideBar anObjSideBar = anObjSideBars.get(index);
            // An existing sidebar entry finds its field through groupFieldIndex. The candidate
            // basis list is rebuilt each time, with the field's current basis marked selected.
            AnObjGroupField groupField = cacheGroupFields.get(anObjSideBar.getGroupFieldIndex());

            if (HRStringUtils.equals(groupField.getFieldType(), "field") && groupField.getAnObjField() != null) {
                String fieldAlias = groupField.getAnObjField().getFieldAlias();
                groupField.setSelectedFields(this.getCurrentSelectedFields(fieldAlias));
            } else if (HRStringUtils.equals(groupField.getFieldType(), "calField") && groupField.getAnObjCalField() != null) {
                String fieldNumber = groupField.getAnObjCalField().getFieldNumber();
                groupField.setSelectedFields(this.getCurrentSelectedFields(fieldNumber));
            } else {
                groupField.setSelectedFields(this.getCurrentSelectedFields(null));
            }
            CustomControl customcontrol = (CustomControl) this.getView().getControl("groupfieldcontrol");
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            dataMap.put("method", "editGroupField");
            dataMap.put("enableLang", InteServiceHelper.getEnabledLang());
            dataMap.put("anObjGroupField", groupField);
            if (requestGroupField) {
                dataMap.put("getCurrentGroupField", true);
            }
            customcontrol.setData(dataMap);

        }
    }

    /**
     * 校验透视维度是否可以增加引用索引字段标识
     *
     * @return true 可以增加
     */
    public boolean validateAddPivotRefIndex() {
        // Returns true only if no group field uses a query field of index value type as its basis;
        // calculated-field bases are not considered.
        List<AnObjGroupField> cacheGroupFields = getCacheGroupFields();
        if (cacheGroupFields == null) {
            // 缓存无数据则可以增加
            return true;
        }
        return cacheGroupFields.stream().noneMatch(field -> field.getAnObjField() != null
                && AnalyseObjectService.getInstance().isIndexField(field.getAnObjField().getValueType()));
    }

    /**
     * 根据传入的已选择字段的字段属性封装成分组赋值依据信息
     *
     * @param selectedFieldAlias 已经选择分组赋值依据的字段属性
     * @return 可选的分组赋值依据字段
     */
    private List<Map<String, Object>> getCurrentSelectedFields(String selectedFieldAlias) {
        // Builds the candidate basis list. The pivot dimension and the pivot reference index
        // fields are excluded. Those fields come from the "allIndexAlias" cache when present,
        // keeping only entries flagged selected; otherwise they come from the comma-separated
        // "pivotindex" value.
        List<QueryFieldBo> queryFields = getCacheQueryFields(true);

        String allIndexAliasStr = this.getView().getPageCache().get("allIndexAlias");
        Set<String> pivotRefFields = Sets.newHashSetWithExpectedSize(16);
        //过滤透视维度
        String pivotDim = (String) this.getModel().getValue("pivotdim");
        if (HRStringUtils.isNotEmpty(pivotDim)) {
            pivotRefFields.add(pivotDim);
        }

        if (allIndexAliasStr == null) {
            //过滤引用索引字段
            String value = (String) this.getModel().getValue("pivotindex");
            if (HRStringUtils.isNotEmpty(value)) {
                pivotRefFields.addAll(Arrays.asList(value.split(",")));
            }
        } else {
            List<Map<String, Object>> indexFields = SerializationUtils.fromJsonString(allIndexAliasStr, List.class);
            for (Map<String, Object> indexField : indexFields) {
                if (indexField.get("selected") != null && (boolean) indexField.get("selected")) {
                    pivotRefFields.add((String) indexField.get("id"));
                }
            }
        }

        //如果有透视维度侧边栏，过滤掉索引字段
        String sideBarStr = this.getView().getPageCache().get("sideBar");
        List<AnObjSideBar> anObjSideBars = JSON.parseArray(sideBarStr, AnObjSideBar.class);
        // With a pivot sidebar present, fields of index value type cannot be a grouping basis at
        // all.
        if (anObjSideBars.stream().anyMatch(field -> HRStringUtils.equals(field.getType(), "pivot"))) {
            queryFields.removeIf(field -> AnalyseObjectService.getInstance().isIndexField(field.getValueType()));
        }

        List<Map<String, Object>> selectedFields = Lists.newArrayListWithCapacity(10);
        //可选的值类型：日期与数字
        Set<String> typeSet = Stream.of(DataTypeEnum.DATETIME.getDataTypeKey(),
                DataTypeEnum.INTEGER.getDataTypeKey(),
                DataTypeEnum.LONG.getDataTypeKey(),
                DataTypeEnum.BIGDECIMAL.getDataTypeKey()).collect(Collectors.toSet());
        // Eligible fields are enum controls, base-data name or number aliases, and datetime,
        // integer, long or decimal values.
        queryFields.stream()
                .filter(field -> AnalyseObjectUtil.isEnumType(field.getControlType()) ||
                        (AnalyseObjectUtil.isBaseDataType(field.getComplexType())
                                && (field.getFieldAlias().endsWith(".name") || field.getFieldAlias().endsWith(".number"))) ||
                        typeSet.contains(field.getValueType()))
                .forEach(field -> {
                    // Exclusion matches on field number, while the selected marker below matches
                    // on alias. The return skips only this field inside forEach.
                    if (pivotRefFields.contains(field.getFieldNumber())) {
                        return;
                    }
                    Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(3);
                    fieldMap.put("name", field.getFieldName().getLocaleValue());
                    fieldMap.put("number", field.getFieldAlias());
                    if (selectedFieldAlias != null && HRStringUtils.equals(field.getFieldAlias(), selectedFieldAlias)) {
                        fieldMap.put("selected", true);
                    }
                    selectedFields.add(fieldMap);
                });

        return selectedFields;
    }
}
