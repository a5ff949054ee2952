/*
 * Fills the import result page with one entry row per imported entity, read from the dataCount
 * JSON passed in by the opener. Each key is an entity number, shown as a sheet label. Each value
 * holds that sheet's counts and error message.
 */
package kd.hr.hrptmc.formplugin.web.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.imp.model.ReportImportDetailVo;

public class HRReportImportCompletePlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String dataCountStr = (String) getView().getFormShowParameter().getCustomParam("dataCount");
        JSONObject dataCount = JSON.parseObject(dataCountStr);

        // 为模型创建对于entryentity数据实体的新的空行
        getModel().batchCreateNewEntryRow("entryentity", dataCount.size());
        int index = 0;
        for (Map.Entry<String, Object> dataCountEntry : dataCount.entrySet()) {
            String entityNum = dataCountEntry.getKey();
            // The value is a generic JSON object, so it is serialized back to text and read again
            // as a ReportImportDetailVo to get typed getters.
            String value = SerializationUtils.toJsonString(dataCountEntry.getValue());
            ReportImportDetailVo detailVo = (ReportImportDetailVo) SerializationUtils
                    .fromJsonString(value, ReportImportDetailVo.class);
            getModel().setValue("sheetname", getSheetName(entityNum), index);
            getModel().setValue("total", detailVo.getTotal(), index);
            getModel().setValue("newcount", detailVo.getInsertSucceed(), index);
            getModel().setValue("updatecount", detailVo.getUpdateSucceed(), index);
            getModel().setValue("failcount", detailVo.getFailed(), index);
            getModel().setValue("errormsg", detailVo.getErrMsg(), index);
            index++;
        }
    }

    /**
     * Maps the four known entity numbers to their sheet labels; any other number gives null, which
     * leaves that row's sheet name empty.
     */
    private String getSheetName(String entityNum) {

        if (HRStringUtils.equals(entityNum, "hrptmc_analyseobject")) {
            return "analyseObject";
        } else if (HRStringUtils.equals(entityNum, "hrptmc_reportmanage")) {
            return "report";
        } else if (HRStringUtils.equals(entityNum, "hrptmc_preindex")) {
            return "presetIndex";
        } else if (HRStringUtils.equals(entityNum, "hrptmc_busiservice")) {
            return "preIndexService";
        } else {
            return null;
        }
    }
}
