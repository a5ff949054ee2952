/*
 * Drives the dialog that shares a report scheme with other users. When the user field is
 * registered, its picker is limited so it never lists the current user. A new record opened
 * without a primary key is prefilled with the scheme and report-manage ids passed in by the
 * caller. After a successful save, the plugin collects the chosen user ids and marks the scheme as
 * shared or not shared through ReportPreViewService. It then hands the scheme id and user ids back
 * to the parent form.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;

@ExcludeFromJacocoGeneratedReport
public class ReportShareSchemePlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject evt) {
        BasedataEdit basedataEdit = (BasedataEdit) this.getControl("userfield");
        basedataEdit.addBeforeF7SelectListener(paramBeforeF7SelectEvent -> {
            // Excludes the signed-in user's id from every lookup in the user picker.
            QFilter qFilter = new QFilter("id", "<>", RequestContext.get().getCurrUserId());
            paramBeforeF7SelectEvent.addCustomQFilter(qFilter);
        });
        super.registerListener(evt);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        BaseShowParameter formShowParameter = (BaseShowParameter) getView().getFormShowParameter();
        Object pkId = formShowParameter.getPkId();
        // Only a record opened without a primary key takes its scheme and report-manage values
        // from the caller's custom parameters; an existing record keeps its stored values.
        if(pkId == null) {
            Object schemeId = formShowParameter.getCustomParam("schemeId");
            Object rptManageId = formShowParameter.getCustomParam("rptManageId");
            this.getModel().setValue("scheme", schemeId);
            this.getModel().setValue("rptmanage", rptManageId);
        }
        super.afterCreateNewData(evt);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateKey = op.getOperateKey();
        // Only the save operation shares the scheme and returns data; other operations pass
        // through untouched.
        if (HRStringUtils.equals(operateKey, "save")) {
            BaseShowParameter formShowParameter = (BaseShowParameter) getView().getFormShowParameter();
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            String schemeId = (String)formShowParameter.getCustomParam("schemeId");
            dataMap.put("id", schemeId);
            MulBasedataDynamicObjectCollection value = (MulBasedataDynamicObjectCollection)this.getModel().getValue("userfield");
            // The shared flag is true when at least one user is selected and false when the field
            // is null or empty.
            if (value != null && value.size() > 0) {
                List<Object> ids = value.stream().map((row) -> {
                    // Each row of the multi-basedata field holds the selected user's id under
                    // "fbasedataid_id".
                    return row.get("fbasedataid_id");
                }).collect(Collectors.toList());
                dataMap.put("userIds", ids);
                ReportPreViewService.shareScheme(Long.parseLong(schemeId), true);
            } else {
                ReportPreViewService.shareScheme(Long.parseLong(schemeId), false);
                // An empty list keeps the "userIds" key present, so the parent always receives it.
                dataMap.put("userIds", new ArrayList());
            }
            this.getView().returnDataToParent(dataMap);
        }

    }
}
