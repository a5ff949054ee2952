/*
 * Edits the data format of a report field: display mode, null rule, decimal digits and rounding
 * method. beforeBindData parses the field info JSON from the show parameters; the group-name field
 * of a RowFieldInfo is used when the area parameter is "row". It copies any existing
 * DataFormatInfo into the form, or sets decimal digits to 0 when there is none. beforeDoOperation
 * cancels enter when decimal digits is negative. afterDoOperation parses the JSON again and writes
 * the form values into the format through getDataFormatInfo. It then returns the updated JSON to
 * the parent and closes the dialog.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrptmc.business.repdesign.info.DataFormatInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

import org.jetbrains.annotations.NotNull;

public class SetDataFormatPlugin extends AbstractFormPlugin {

    private final static Log LOGGER = LogFactory.getLog(SetDataFormatPlugin.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
        //区分字段设置与表头分组名称设置的位置
        String fieldArea = (String) this.getView().getFormShowParameter().getCustomParam("fieldArea");
        DataFormatInfo dataFormatInfo;
        // The raw field info JSON is logged before parsing.
        LOGGER.info("fieldInfoStr:{}", fieldInfoStr);
        if ("row".equals(fieldArea)) {
            RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
            dataFormatInfo = rowFieldInfo.getGroupName().getDataFormat();
        } else {
            FieldInfo fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
            dataFormatInfo = fieldInfo.getDataFormat();
        }
        if (dataFormatInfo != null) {
            this.getModel().setValue("displaymode", dataFormatInfo.getDisplayMode());
            this.getModel().setValue("nullrule", dataFormatInfo.getNullRule());
            this.getModel().setValue("decimaldigits", dataFormatInfo.getDecimalDigits());
            this.getModel().setValue("roundmethod", dataFormatInfo.getRoundMethod());
        } else {
            // With no existing format only decimal digits is set; the other fields keep their form
            // defaults.
            this.getModel().setValue("decimaldigits", 0);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("enter".equals(operateKey)) {
            BigDecimal decimaldigits = (BigDecimal) this.getModel().getValue("decimaldigits");
            // A negative value such as -1 shows a tip and cancels enter, so the invalid format is
            // not returned.
            if (decimaldigits.compareTo(BigDecimal.ZERO) < 0) {
                this.getView().showTipNotification(ResManager.loadKDString("小数位数不能小于0。",
                        "SetDataFormatPlugin_1",
                        "hrmp-hrptmc-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("enter".equals(operateKey)) {
            String fieldInfoStr = (String) getView().getFormShowParameter().getCustomParam("fieldInfo");
            //区分字段设置与表头分组名称设置的位置
            String fieldArea = (String) getView().getFormShowParameter().getCustomParam("fieldArea");
            String newField;
            if ("row".equals(fieldArea)) {
                RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
                // The existing format object is updated in place, so any of its properties not set
                // from this form keep their values.
                rowFieldInfo.getGroupName().setDataFormat(getDataFormatInfo(rowFieldInfo.getGroupName().getDataFormat()));
                newField = SerializationUtils.toJsonString(rowFieldInfo);
            } else {
                FieldInfo fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
                fieldInfo.setDataFormat(getDataFormatInfo(fieldInfo.getDataFormat()));
                newField = SerializationUtils.toJsonString(fieldInfo);
            }
            // The parent receives the whole field info as JSON, not just the format.
            this.getView().returnDataToParent(newField);
            this.getView().close();
        }
    }

    @NotNull
    private DataFormatInfo getDataFormatInfo(DataFormatInfo dataFormatInfo) {
        // A field that had no format gets a new DataFormatInfo, so the result is never null.
        if (dataFormatInfo == null) {
            dataFormatInfo = new DataFormatInfo();
        }
        dataFormatInfo.setDisplayMode((String) this.getModel().getValue("displaymode"));
        dataFormatInfo.setNullRule((String) this.getModel().getValue("nullrule"));
        // The BigDecimal is cut to an int with intValue, so a fraction is dropped; for example 2.7
        // becomes 2.
        dataFormatInfo.setDecimalDigits(((BigDecimal) this.getModel().getValue("decimaldigits")).intValue());
        dataFormatInfo.setRoundMethod((String) this.getModel().getValue("roundmethod"));
        return dataFormatInfo;
    }
}
