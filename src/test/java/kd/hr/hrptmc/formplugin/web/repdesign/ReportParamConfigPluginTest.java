/*
 * Checks the report parameter dialog for two reports loaded into the Store. Report 76101 uses an
 * object with an extraction config whose openExtract is true. Report 76102 uses an object backed
 * by virtual entity 76201 and has two work reports. The first test saves changed switches and
 * reads the saved record straight from the Store; the second shows the form after trying to turn
 * extraction on.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class ReportParamConfigPluginTest {

    @BeforeAll
    static void records() {
        // The config value is JSON inside a JSON string, hence the tripled escapes. Only its anobj
        // link to 76001 ties it to report 76101.
        Store.get().load(JSON.parseObject("{\"hrptmc_virtualentity\":[{\"id\":76201,\"number\":\"ve76\",\"tablename\":\"t76\"}],"
                + "\"hrptmc_analyseobject\":[{\"id\":76001,\"number\":\"AO76\"},{\"id\":76002,\"number\":\"FS76\",\"virtualentity\":76201}],"
                + "\"hrptmc_anobjextractcfg\":[{\"anobj\":76001,\"config\":\"{\\\"anObjId\\\":76001,\\\"openExtract\\\":true}\"}],"
                + "\"hrptmc_reportmanage\":[{\"id\":76101,\"number\":\"r76\",\"anobjid\":76001},{\"id\":76102,\"number\":\"r76b\",\"anobjid\":76002}],"
                + "\"hrptmc_workreport\":[{\"rptmanage\":76102,\"key\":1},{\"rptmanage\":76102,\"key\":2}]}"));
    }

    @Test
    void aChangedParameterIsSaved() {
        // For a report whose object already extracts, enabling extraction shows flexpanelap5 and a
        // tip about duplicate configuration, yet the save still stores the values.
        String out = HostScript.run("open hrptmc_rptparamconfig report=76101L", "set enableextract true",
                "set enablescheme false", "op save");
        assertTrue(out.contains("visible flexpanelap5=true"), out);
        assertTrue(out.contains("tip: 当前报表引用的分析对象已配置数据抽取任务，重复配置可能造成资源浪费。"), out);
        // Queried by report id 76101; exactly one record must exist, and it must hold the switch
        // values set before the save.
        List<DynamicObject> saved = Store.get().query("hrptmc_rptparamconfig", new QFilter[]{new QFilter("report", "=", 76101L)});
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getBoolean("enableextract"));
        assertFalse(saved.get(0).getBoolean("enablescheme"));
    }

    @Test
    void aFileSourceReportWithTwoSheetsGetsNoExtractionAndNoSchemeSwitch() {
        // For report 76102 the scheme switch must be disabled and set to false. Enabling
        // extraction must be refused with a tip and reverted to false.
        String out = HostScript.run("open hrptmc_rptparamconfig report=76102L", "set enableextract true", "show");
        assertTrue(out.contains("enabled enablescheme=false"), out);
        assertTrue(out.contains("tip: 文件数据源和虚拟实体不支持数据抽取。"), out);
        assertTrue(out.contains("enablescheme = false"), out);
        assertTrue(out.contains("enableextract = false"), out);
    }
}
