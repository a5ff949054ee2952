/*
 * Edits the sort setting of a single report field and sends it back to the opening page. The field
 * dropdown is filled from the JSON list in the "fieldList" custom parameter. Any existing sort is
 * prefilled from "fieldInfo": from the group name of a RowFieldInfo when "operateArea" is "row",
 * otherwise from a plain FieldInfo. On enter, a FieldSortInfo is built from the form values and
 * attached to a fresh copy of the same field info with sort set to "field". The copy is returned
 * as JSON and the page closes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.StringUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * @Description: 字段排序设置
 **/
public class SetFieldSortPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 初始化字段下拉框数据
        List<ComboItem> fieldItem = getFieldItem();
        ComboEdit fieldCombo = this.getControl("field");
        fieldCombo.setComboItems(fieldItem);
        // The field combo is made mandatory; the enter handler also returns early if no field is
        // chosen.
        fieldCombo.setMustInput(true);

        // 回显已设置的排序字段
        FieldSortInfo fieldSortInfo = getFieldSortInfo();
        // The form is prefilled only when the passed field info already carries sort info;
        // getFieldSortInfo returns null otherwise.
        if (null != fieldSortInfo) {
            this.getModel().setValue("field", fieldSortInfo.getNumber());
            this.getModel().setValue("type", fieldSortInfo.getSort());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("enter".equals(operateKey)) {
            // 获取传入的字段信息
            String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
            String operateArea = (String) this.getView().getFormShowParameter().getCustomParam("operateArea");

            FieldSortInfo fieldSortInfo = getSelectedFieldSortInfo();
            // Returning here skips both returnDataToParent and close, so the page stays open with
            // nothing sent back.
            if(StringUtils.isEmpty(fieldSortInfo.getNumber())){
                // 未选择排序字段时不处理
                return;
            }
            if ("row".equals(operateArea)) {
                RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
                // In the row area the sort is set on the row's group name, but the whole
                // RowFieldInfo is returned, keeping the row's child fields.
                rowFieldInfo.getGroupName().setSort("field");
                rowFieldInfo.getGroupName().setFieldSortInfo(fieldSortInfo);
                this.getView().returnDataToParent(SerializationUtils.toJsonString(rowFieldInfo));
            } else {
                FieldInfo fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
                fieldInfo.setSort("field");
                fieldInfo.setFieldSortInfo(fieldSortInfo);
                this.getView().returnDataToParent(SerializationUtils.toJsonString(fieldInfo));
            }
            this.getView().close();
        }
    }

    private FieldSortInfo getSelectedFieldSortInfo() {
        DynamicObject dy = getModel().getDataEntity();
        FieldSortInfo fieldSortInfo = new FieldSortInfo();
        fieldSortInfo.setNumber(dy.getString("field"));
        fieldSortInfo.setSort(dy.getString("type"));
        List<ComboItem> fieldItem = getFieldItem();
        // Each combo item's image key is used as that field's type. A chosen number that matches
        // no item gets a null field type.
        Map<String, String> fieldTypeMap = fieldItem.stream().collect(Collectors.toMap(ComboItem::getValue, ComboItem::getImageKey));
        fieldSortInfo.setFieldType(fieldTypeMap.get(dy.getString("field")));
        return fieldSortInfo;
    }

    private List<ComboItem> getFieldItem() {
        String fieldListStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldList");
        // The list is deserialized again on every call, so the combo items and the type lookup in
        // getSelectedFieldSortInfo come from the same parameter.
        return SerializationUtils.fromJsonStringToList(fieldListStr, ComboItem.class);
    }

    private FieldSortInfo getFieldSortInfo() {
        String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
        String operateArea = (String) this.getView().getFormShowParameter().getCustomParam("operateArea");
        FieldInfo fieldInfo;
        if ("row".equals(operateArea)) {
            RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
            fieldInfo = rowFieldInfo.getGroupName();
        } else {
            fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
        }
        return fieldInfo.getFieldSortInfo();
    }
}
