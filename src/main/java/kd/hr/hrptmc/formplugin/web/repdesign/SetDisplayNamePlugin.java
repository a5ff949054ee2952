/*
 * Runs a dialog that edits the name and display name of a report field, where the custom parameter
 * fieldArea chooses the JSON shape. "row" means a row group, "filter" means a filter entry, and
 * any other value is treated as a column field. beforeBindData parses the incoming fieldInfo and
 * loads the two names into the form. On the "enter" operation, afterDoOperation parses the same
 * parameter again, writes the edited names back, serializes the result, returns it to the parent
 * and closes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.LocaleStringUtils;

public class SetDisplayNamePlugin extends AbstractFormPlugin {
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String fieldInfo = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
        String fieldArea = (String) this.getView().getFormShowParameter().getCustomParam("fieldArea");
        // The row branch reads the group name object, not the row field itself; a null or unknown
        // fieldArea falls through to the column branch.
        if ("row".equals(fieldArea)) {
            RowFieldInfo rowFieldInfo = (RowFieldInfo) SerializationUtils.fromJsonString(fieldInfo, RowFieldInfo.class);
            this.getModel().setValue("name", rowFieldInfo.getGroupName().getName());
            this.getModel().setValue("displayname", rowFieldInfo.getGroupName().getDisplayName());
        } else if ("filter".equals(fieldArea)) {
            FilterDataBo filterDataBo = (FilterDataBo) SerializationUtils.fromJsonString(fieldInfo, FilterDataBo.class);
            // For filters the editable display name is the filter alias, while name shows the
            // underlying field name.
            this.getModel().setValue("name", filterDataBo.getData().getFieldName());
            this.getModel().setValue("displayname", filterDataBo.getData().getFilterAlias());
        } else {
            FieldInfo colFieldInfo = (FieldInfo) SerializationUtils.fromJsonString(fieldInfo, FieldInfo.class);
            this.getModel().setValue("name", colFieldInfo.getName());
            this.getModel().setValue("displayname", colFieldInfo.getDisplayName());
        }

    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("enter".equals(operateKey)) {
            String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
            String fieldArea = (String) this.getView().getFormShowParameter().getCustomParam("fieldArea");
            String newField;
            // Each branch mirrors the one in beforeBindData, so a fieldArea value must pick the
            // same class in both methods for the JSON to round-trip.
            if ("row".equals(fieldArea)) {
                RowFieldInfo rowFieldInfo = (RowFieldInfo) SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
                rowFieldInfo.getGroupName().setName(LocaleStringUtils.getLocaleString(this.getModel().getValue("name")));
                rowFieldInfo.getGroupName().setDisplayName(LocaleStringUtils.getLocaleString(this.getModel().getValue("displayname")));
                newField = SerializationUtils.toJsonString(rowFieldInfo);
            } else if ("filter".equals(fieldArea)) {
                // Only the alias is written back for filters, so edits to the name field are not
                // returned. The method and type values are set on the returned object alongside
                // it.
                FilterDataBo filterDataBo = (FilterDataBo) SerializationUtils.fromJsonString(fieldInfoStr, FilterDataBo.class);
                filterDataBo.getData().setFilterAlias(LocaleStringUtils.getLocaleString(this.getModel().getValue("displayname")));
                filterDataBo.setMethod("setFilterConfig");
                filterDataBo.setType("setFilterDisplayName");
                newField = SerializationUtils.toJsonString(filterDataBo);
            } else {
                FieldInfo colFieldInfo = (FieldInfo) SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
                colFieldInfo.setName(LocaleStringUtils.getLocaleString(this.getModel().getValue("name")));
                colFieldInfo.setDisplayName(LocaleStringUtils.getLocaleString(this.getModel().getValue("displayname")));
                newField = SerializationUtils.toJsonString(colFieldInfo);
            }

            // The parent receives the whole serialized object, in which only the edited names
            // differ from the JSON it passed in.
            this.getView().returnDataToParent(newField);
            this.getView().close();
        }

    }
}
