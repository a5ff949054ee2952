/*
 * Lets the user put the possible values of a report field into a custom sort order. afterBindData
 * reads the field info from the show parameters: a row-area call uses the group-name field inside
 * RowFieldInfo. For a field ending in name or number it lists every record of the base-data
 * entity; otherwise it lists the enum items of the analysis object. Previously saved values come
 * first and the rest follow; setEntry writes them to the grid, and a CustomSortInfo template goes
 * into the page cache. Rows are reordered with the up/down operations or a "move to" popup handled
 * in closedCallBack. On enter, handleCustomSort combines the cached template with the grid order
 * and returns the updated field info JSON to the parent.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.LocaleStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;

public class SetCustomSortPlugin extends AbstractFormPlugin {

    private final static Log LOGGER = LogFactory.getLog(SetCustomSortPlugin.class);

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        CustomSortInfo customSort = new CustomSortInfo();
        List<String> sortValues = new ArrayList<>();
        FieldInfo fieldInfo = getFieldInfo();
        // The saved order is used only when the field's sort mode is already custom and it has a
        // custom-sort object; otherwise sortValues stays empty and every value is listed in lookup
        // order.
        if (SortEnum.CUSTOM.getValue().equals(fieldInfo.getSort()) && null != fieldInfo.getCustomSort()) {
            sortValues.addAll(fieldInfo.getCustomSort().getValue());
        }
        // The base-data entity number, when present, wins over the field's own entity number.
        String entityNumber = StringUtils.isNotEmpty(fieldInfo.getBaseDataNum()) ? fieldInfo.getBaseDataNum() : fieldInfo.getEntityNumber();
        // With no entity number the grid is left unfilled, but an empty CustomSortInfo is still
        // cached below.
        if (StringUtils.isNotEmpty(entityNumber)) {
            customSort.setEntityNumber(entityNumber);
            List<ValueMapItem> mapItemList = new ArrayList<>();
            String number = fieldInfo.getNumber();
            // Only the segment after the last dot counts; for example "org.name" gives "name" and
            // "name" stays "name".
            String field = number.contains(".") ? number.substring(number.lastIndexOf(".") + 1) : number;
            customSort.setField(field);
            // This same rule is repeated in closedCallBack, so both places must agree on which
            // fields count as base data.
            boolean isBaseData = "name".equals(field) || "number".equals(field);
            if (isBaseData) {
                //基础数据
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                customSort.setFieldType("basedata");
                // getValueType maps a primary-key type named "long" to "long" and any other type
                // name to "string".
                customSort.setValueType(getValueType(mainEntityType.getPrimaryKey().getPropertyType().getTypeName()));
                //value为primaryKeyValue
                HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
                // A null filter loads every record of the entity.
                DynamicObject[] allBaseData = helper.query(null);
                // Keys are the primary keys as strings, so they can be compared directly with the
                // saved string values.
                Map<String, DynamicObject> baseDataMap = Arrays.stream(allBaseData).collect
                        (Collectors.toMap(dy -> dy.getPkValue().toString(), dy -> dy));
                // Saved ids are added first in their saved order. Each is removed from the map so
                // it is not added again below, and saved ids with no matching record are dropped.
                for (String baseDataId : sortValues) {
                    if (baseDataMap.containsKey(baseDataId)) {
                        ValueMapItem item = new ValueMapItem();
                        DynamicObject baseData = baseDataMap.remove(baseDataId);
                        item.setName(LocaleStringUtils.getLocaleString(baseData.get("name")));
                        item.setImageKey(baseData.getString("number"));
                        item.setValue(baseDataId);
                        mapItemList.add(item);
                    }
                }
                // Records not in the saved order are appended in the map's iteration order, which
                // Collectors.toMap does not define.
                baseDataMap.forEach((baseDataId, dy) -> {
                    ValueMapItem item = new ValueMapItem();
                    // The name may come back as a localized string or as plain text, and both are
                    // turned into a LocaleString.
                    if (dy.get("name") instanceof ILocaleString) {
                        item.setName(LocaleStringUtils.getLocaleString(dy.get("name")));
                    } else {
                        item.setName(new LocaleString(dy.getString("name")));
                    }
                    item.setValue(baseDataId);
                    item.setImageKey(dy.getString("number"));
                    mapItemList.add(item);
                });
            } else {
                //value为枚举值
                customSort.setFieldType("enum");
                customSort.setValueType("string");
                String anObjId = (String) this.getView().getFormShowParameter().getCustomParam("anObjId");
                // The analysis object id must be present in the show parameters and parse as a
                // long.
                AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(Long.parseLong(anObjId), new MainEntityTypeUtil());
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(fieldInfo.getNumber(), fieldInfo.getEntityNumber());
                Map<String, ValueMapItem> enumItemMap = enumItems.stream().
                        map(item -> new ValueMapItem("", item.getValue(), item.getName()))
                        .collect(Collectors.toMap(ValueMapItem::getValue, item -> item));
                for (String value : sortValues) {
                    if (enumItemMap.containsKey(value)) {
                        mapItemList.add(enumItemMap.remove(value));
                    }
                }
                enumItemMap.forEach((value, item) -> mapItemList.add(item));
            }
            setEntry(mapItemList, isBaseData);
        }
        // handleCustomSort reads this JSON back on enter to keep the entity, field and type
        // settings.
        this.getPageCache().put("customSortInfo",
                SerializationUtils.toJsonString(customSort));
    }

    private void setEntry(List<ValueMapItem> mapItemList, boolean isBaseData) {
        IDataModel model = this.getModel();
        // beginInit and endInit wrap the bulk writes to the model, and updateView then redraws the
        // grid once.
        model.beginInit();
        //移动排序的情况需要先将原来的行删除
        model.deleteEntryData("entryentity");
        if (CollectionUtils.isNotEmpty(mapItemList)) {
            // Creates exactly one row per item, so row i matches list index i.
            model.batchCreateNewEntryRow("entryentity", mapItemList.size());
            for (int i = 0; i < mapItemList.size(); i++) {
                ValueMapItem item = mapItemList.get(i);
                // The name column takes the text of the LocaleString for the current language.
                model.setValue("itemname", item.getName().getLocaleValue(), i);
                // For base data the number column shows the record number held in imageKey; for
                // enums it repeats the enum value.
                model.setValue("itemnumber", isBaseData ? item.getImageKey() : item.getValue(), i);
                model.setValue("itemvalue", item.getValue(), i);
            }
        }
        model.endInit();
        this.getView().updateView("entryentity");
    }

    private String getValueType(String type) {
        return "long".equals(type) ? "long" : "string";
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("enter".equals(operateKey)) {
            DynamicObjectCollection dyColl = this.getModel().getEntryEntity("entryentity");
            String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
            //区分字段设置与表头分组名称设置的位置
            String operateArea = (String) this.getView().getFormShowParameter().getCustomParam("operateArea");
            // In the row area, the group-name FieldInfo inside RowFieldInfo is changed in place,
            // and the whole RowFieldInfo is serialized back to the parent.
            if ("row".equals(operateArea)) {
                RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
                handleCustomSort(rowFieldInfo.getGroupName(), dyColl);
                this.getView().returnDataToParent(SerializationUtils.toJsonString(rowFieldInfo));
            } else {
                FieldInfo fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
                handleCustomSort(fieldInfo, dyColl);
                this.getView().returnDataToParent(SerializationUtils.toJsonString(fieldInfo));
            }
            // The dialog closes only after the result has been handed to the parent.
            this.getView().close();
        } else if ("moveentryup".equals(operateKey) || "moveentrydown".equals(operateKey)) {
            EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
            int[] rowIdx = entryGrid.getSelectRows();
            // After a move, focus goes to the name cell of the first selected row.
            entryGrid.focusCell(rowIdx[0], "itemname");
        } else if ("moveto".equals(operateKey)) {
            EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
            int[] rowIdx = entryGrid.getSelectRows();
            // "Move to" needs a selected row, whose index is passed to the popup; without a
            // selection only a tip is shown.
            if (rowIdx.length > 0) {
                ReportManagePopUtil.openMoveTo(this, rowIdx[0]);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择需要移动的项目。",
                        "SetCustomSortPlugin_1",
                        "hrmp-hrptmc-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // The source row index is the part of the action id before the first underscore; for
        // example "3_..." gives index 3.
        int from = Integer.parseInt(actionId.substring(0, actionId.indexOf("_")));
        // If the popup returns no data, the grid stays unchanged.
        if (null != closedCallBackEvent.getReturnData()) {
            int to = (int) closedCallBackEvent.getReturnData();
            List<ValueMapItem> mapItemList = new ArrayList<>();
            FieldInfo fieldInfo = getFieldInfo();
            String number = fieldInfo.getNumber();
            String field = number.contains(".") ? number.substring(number.lastIndexOf(".") + 1) : number;
            boolean isBaseData = "name".equals(field) || "number".equals(field);
            DynamicObjectCollection dyColl = this.getModel().getEntryEntity("entryentity");
            // Items are rebuilt from the current grid rows, so earlier up/down moves are kept.
            dyColl.forEach(dy -> {
                ValueMapItem item = new ValueMapItem();
                if (dy.get("itemname") instanceof ILocaleString) {
                    item.setName(LocaleStringUtils.getLocaleString(dy.get("itemname")));
                } else {
                    item.setName(new LocaleString(dy.getString("itemname")));
                }
                item.setValue(dy.getString("itemvalue"));
                item.setImageKey(dy.getString("itemnumber"));
                mapItemList.add(item);
            });
            // The target is a 1-based position. For example, with 5 rows, from=1 and to=3, the
            // list has 4 items after removal and the item goes in at index 2, the third row. A
            // target of 6 is beyond the 4 items, so the item is appended instead.
            ValueMapItem item = mapItemList.remove(from);
            if (mapItemList.size() >= to) {
                mapItemList.add(to - 1, item);
            } else {
                mapItemList.add(item);
            }
            setEntry(mapItemList, isBaseData);
        }
    }

    private void handleCustomSort(FieldInfo fieldInfo, DynamicObjectCollection dyColl) {
        // Confirming always switches the field's sort mode to custom.
        fieldInfo.setSort(SortEnum.CUSTOM.getValue());
        // This relies on afterBindData having cached "customSortInfo" in this page.
        CustomSortInfo customSort = SerializationUtils.fromJsonString(this.getPageCache().get("customSortInfo"), CustomSortInfo.class);
        // The top-to-bottom order of the grid's item values becomes the saved custom order.
        customSort.setValue(dyColl.stream().map(dy -> dy.getString("itemvalue")).collect(Collectors.toList()));
        fieldInfo.setCustomSort(customSort);
    }

    /**
     * Returns the group-name FieldInfo when the area is "row", and the plain FieldInfo otherwise.
     */
    private FieldInfo getFieldInfo() {
        String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
        //区分字段设置与表头分组名称设置的位置
        String operateArea = (String) this.getView().getFormShowParameter().getCustomParam("operateArea");
        FieldInfo fieldInfo;
        if ("row".equals(operateArea)) {
            RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
            fieldInfo = rowFieldInfo.getGroupName();
        } else {
            fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
        }
        return fieldInfo;
    }
}
