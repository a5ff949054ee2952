/*
 * Applies one chart setting, given as a JSON operation and value, to the report config of the
 * shown work report, then writes that config back through the cache. The write replaces the config
 * on every shown entry.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptChtCfgOptInfo;

public class ReportChartService extends ReportService{

    public ReportChartService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
    }


    public void setChartConfig(String param){
        RptChtCfgOptInfo rptChtCfgOptInfo = SerializationUtils.fromJsonString(param, RptChtCfgOptInfo.class);
        ReportConfigInfo reportConfigInfo = this.getPageCache("reportConfigInfo", ReportConfigInfo.class);
        String opt = rptChtCfgOptInfo.getOperateType();
        Object value = rptChtCfgOptInfo.getValue();
        // Operation names must match exactly. An unknown operation still writes the config back
        // unchanged. The value is cast to Boolean for the data label, and to a locale map for the
        // four name and unit settings.
        if (opt.equals("setDataLabel")) {
            reportConfigInfo.setShowDataLabel((Boolean)value);
        }else if (opt.equals("categoryName")){
            reportConfigInfo.setCategoryName(LocaleString.fromMap((Map<String, Object>) value));
        }else if (opt.equals("categoryUnit")){
            reportConfigInfo.setCategoryUnit(LocaleString.fromMap((Map<String, Object>) value));
        }else if (opt.equals("valueName")){
            reportConfigInfo.setValueName(LocaleString.fromMap((Map<String, Object>) value));
        }else if (opt.equals("valueUnit")){
            reportConfigInfo.setValueUnit(LocaleString.fromMap((Map<String, Object>) value));
        }
        this.putPageCache("reportConfigInfo", reportConfigInfo);
    }

}
