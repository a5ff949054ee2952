/*
 * Loads the designer and dimmap fixtures once. Each case opens report 8101 with work sheet 8201
 * marked shown in its cache, then opens the preset-index dimension map of P001 as the page's
 * child, with entries built from ENTRY. Tests set each entry's preindexparam, then confirm or
 * close, and check the rule warnings, the cancelled operation or the map entries kept in the
 * report page. The page id read right after the report opens is what ties the map to that page.
 */
package kd.hr.hrptmc.formplugin.web.preindex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Forms;

/**
 * The dimension map of a preset index maps the report's dimensions to the index's parameters and
 * keeps them in the report page's shown work sheet.
 */
class PresetIndexDimMapEditTest {

    /**
     * Filled by String.format with a dimension number and its zh_CN name; every entry is typed
     * string, with dimFrom and dimRealFrom both 10.
     */
    private static final String ENTRY = "{\"dimNumber\":\"%s\",\"dim\":{\"zh_CN\":\"%s\"},\"dimType\":\"string\","
            + "\"dimFrom\":\"10\",\"dimRealFrom\":\"10\"}";

    @BeforeAll
    static void load() {
        HostScript.run("load stubs/tries/designer.json", "load stubs/tries/dimmap.json");
    }

    /**
     * Opens a report page and from it the dimension map of index P001 over two dimensions, maps
     * them to the given parameters; then runs the other lines on the map's dialog.
     */
    private static String map(String firstParam, String secondParam, String... more) {
        // workRptInfo marks sheet 8201 as shown, and the confirmed map is expected there.
        HostScript.run("open hrptmc_reportmanage pkId=8101", "cache workRptInfo [{\"workRptId\":\"8201\",\"show\":true}]");
        // Read while the report page is still the current form. The id goes into the map data and
        // into the child form's parameter.
        String pageId = Forms.current().getPageId();
        String maps = "[{\"presetIndexBo\":{\"id\":8001,\"number\":\"P001\",\"name\":\"人均薪资\"},\"dimMapBo\":{"
                + "\"preIndexId\":8001,\"preIndexNumber\":\"P001\",\"reportId\":8101,\"reportPageId\":\"" + pageId + "\","
                + "\"dimMapEntryBos\":[" + String.format(ENTRY, "dept_1", "部门") + "," + String.format(ENTRY, "post_1", "岗位") + "]}}]";
        // The output of the opening run and of the caller's lines are joined, so the assertions
        // see both.
        return HostScript.run("child hrptmc_preindexdimmap reportPageId=" + pageId + " currIndexNumber=P001 presetIndexDimMapBos='"
                + maps + "'", "set entryentity[0].preindexparam " + firstParam, "set entryentity[1].preindexparam " + secondParam,
                "switch hrptmc_preindexdimmap") + HostScript.run(more);
    }

    @Test
    void twoMappedDimensionsAreKeptInTheShownWorkSheet() {
        String out = map("dept", "post", "op ok", "show");
        // The offered parameters show dept as required (必选). The rule cases rely on this and on
        // month having a type other than the string dimensions.
        assertTrue(out.contains("preindexparam: items [dept=部门(必选), post=岗位, grade=职级, month=月份]"), out);
        assertTrue(out.contains("[hrptmc_preindexdimmap] closed"), out);
        assertTrue(out.contains("form hrptmc_reportmanage"), out);
        assertTrue(out.contains("\"preIndexParam\":\"dept\",\"dimNumber\":\"dept_1\"")
                && out.contains("\"preIndexParam\":\"post\",\"dimNumber\":\"post_1\""), out);
    }

    @Test
    void aMapThatBreaksARuleIsNotConfirmed() {
        // Each map call opens a fresh page and map. This gives three separate failures: dept
        // twice, dept with month (type mismatch), and post with grade, which leaves the required
        // dept unmapped.
        String duplicate = map("dept", "dept", "op ok", "close");
        assertTrue(duplicate.contains("warncontent: text 参数字段不可重复关联，请修改后操作重试"), duplicate);
        assertTrue(duplicate.contains("operation ok cancelled"), duplicate);
        String otherType = map("dept", "month", "op ok", "close");
        assertTrue(otherType.contains("warncontent: text 维度字段类型须与参数字段类型相同，请修改后重试。"), otherType);
        String requiredLeftOut = map("post", "grade", "op ok", "close");
        assertTrue(requiredLeftOut.contains("warncontent: text 必填参数{部门}未设置关联关系，请设置后操作重试。"), requiredLeftOut);
    }

    @Test
    void closingWithoutConfirmingRestoresTheMapAsItWasOpened() {
        // Without op ok, the page keeps the entries as they were passed in, with no preIndexParam
        // at all.
        String out = map("dept", "post", "close", "show");
        assertTrue(out.contains("form hrptmc_reportmanage"), out);
        assertTrue(out.contains("\"dimNumber\":\"dept_1\"") && !out.contains("preIndexParam"), out);
    }

    @Test
    void aParameterMappedByTheFirstAndTheThirdDimensionIsNotConfirmed() {
        // Same setup as map() but with a third dimension, grade_1, so the duplicate sits between
        // the first and the third entries, which are not next to each other.
        HostScript.run("open hrptmc_reportmanage pkId=8101", "cache workRptInfo [{\"workRptId\":\"8201\",\"show\":true}]");
        String pageId = Forms.current().getPageId();
        String maps = "[{\"presetIndexBo\":{\"id\":8001,\"number\":\"P001\",\"name\":\"人均薪资\"},\"dimMapBo\":{"
                + "\"preIndexId\":8001,\"preIndexNumber\":\"P001\",\"reportId\":8101,\"reportPageId\":\"" + pageId + "\","
                + "\"dimMapEntryBos\":[" + String.format(ENTRY, "dept_1", "部门") + "," + String.format(ENTRY, "post_1", "岗位") + ","
                + String.format(ENTRY, "grade_1", "职级") + "]}}]";
        String out = HostScript.run("child hrptmc_preindexdimmap reportPageId=" + pageId + " currIndexNumber=P001 presetIndexDimMapBos='"
                + maps + "'", "set entryentity[0].preindexparam dept", "set entryentity[1].preindexparam post",
                "set entryentity[2].preindexparam dept", "switch hrptmc_preindexdimmap", "op ok", "close");
        assertTrue(out.contains("warncontent: text 参数字段不可重复关联，请修改后操作重试"), out);
        assertTrue(out.contains("operation ok cancelled"), out);
    }
}
