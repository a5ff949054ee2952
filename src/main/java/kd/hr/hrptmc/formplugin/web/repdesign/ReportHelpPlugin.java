/*
 * Fills the help dialog's HTML control with the report's explanatory text in the current language.
 * Serialized mark info passed by the opener takes priority. Otherwise the text is loaded from
 * storage by report id, and the control is left untouched when no record is found.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;

public class ReportHelpPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String reportMarkStr = (String)this.getView().getFormShowParameter().getCustomParam("reportMarkInfo");
        if(StringUtils.isNotEmpty(reportMarkStr)){
            ReportMarkInfo reportMarkInfo = SerializationUtils.fromJsonString(reportMarkStr, ReportMarkInfo.class);
            Html html = (Html) this.getControl("htmlap");
            // Content is looked up by the current language name, so a language missing from the
            // map yields null content.
            html.setConent(reportMarkInfo.getLocaleContent().get(Lang.get().name()));
        }else{
            // id预检查，可能是空字符串
            String rptManageId = (String)this.getView().getFormShowParameter().getCustomParam("rptmanage");
            if (IDStringUtils.idNotEmpty(rptManageId)) {
                // idNotEmpty guards the parse, so an empty string never reaches Long.parseLong.
                DynamicObject rptMarkDy = ReportManageService.getRptMarkContent(Long.parseLong(rptManageId), Lang.get().name());
                if (null != rptMarkDy){
                    String content = rptMarkDy.getString("markcontent");
                    Html html = (Html) this.getControl("htmlap");
                    html.setConent(content);
                }
            }
        }
    }
}
