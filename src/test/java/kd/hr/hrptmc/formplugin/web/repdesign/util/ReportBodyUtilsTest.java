/*
 * Links the data-format dialog to body computation. The FieldInfo JSON the dialog returns becomes
 * the only row field of a report configuration, and ReportBodyUtils.getBody formats a one-row
 * result with it.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportRow;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.formplugin.web.HostScript;

class ReportBodyUtilsTest {

    @Test
    void aFormatChosenInTheDataFormatDialogShowsInTheComputedBody() {
        // Sets display mode 2 with one decimal digit on sal_1.
        String out = HostScript.run("open hrptmc_setdataformat fieldInfo='{\"numberAlias\":\"sal_1\",\"type\":\"2\"}'",
                "set displaymode 2", "set decimaldigits 1", "op enter");
        // Takes the text after "returnData " up to the end of that line, the returned FieldInfo
        // JSON.
        String returned = out.substring(out.indexOf("returnData ") + "returnData ".length()).split("\n")[0];
        ReportManageConfigInfo config = new ReportManageConfigInfo();
        config.setReportConfig(new ReportConfigInfo());
        config.getCurWorkRpt().setRows(Collections.singletonList(new RowFieldInfo(JSON.parseObject(returned, FieldInfo.class))));
        // One BigDecimal column named sal_1, matching the field's alias.
        RowMeta rowMeta = new RowMeta(new String[]{"sal_1"}, new DataType[]{DataType.BigDecimalType});
        ReportResult result = new ReportResult(rowMeta, Collections.singletonList(
                new CalResult(new ReportRow(rowMeta, new Object[]{new BigDecimal("0.12345")}))));
        List<ReportBodyRowInfo> body = ReportBodyUtils.getBody(result, new ReportQueryParamInfo(config));
        // 0.12345 shown as a percent with one digit: 12.345% becomes 12.3%.
        assertEquals("12.3%", body.get(0).getR().get(0).getV());
    }
}
