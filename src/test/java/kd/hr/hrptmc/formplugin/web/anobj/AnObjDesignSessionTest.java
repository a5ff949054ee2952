/*
 * Replays a recorded designer session once for the whole class and splits its transcript at the
 * first "> close". Everything before that point goes to design and the rest to after. Each test
 * then only searches these two strings: for preview rows and calculated values, pivot keys, group
 * fields, and the data filter's effect on the last preview and on the extraction table.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

/**
 * Runs the anobj_design session and checks each step.
 */
class AnObjDesignSessionTest {

    /**
     * The transcript up to the first close, written once in runSession and only read by the tests.
     */
    private static String design;

    /**
     * The transcript from the first close on, covering the reopening, the report on the object,
     * the copy and the extraction query.
     */
    private static String after;

    @BeforeAll
    static void runSession() throws IOException {
        // Each line of the file is one command. The path is relative to the working directory. If
        // no "> close" appears, indexOf returns -1 and substring throws, so every test in the
        // class fails.
        String all = HostScript.run(Files.readAllLines(Path.of("stubs/tries/anobj_design.txt")).toArray(new String[0]));
        int close = all.indexOf("> close");
        design = all.substring(0, close);
        after = all.substring(close);
    }

    /**
     * Taking text from the last dataPreview reply on means the checks see the preview made after
     * the data filter, not the earlier ones; with no preview at all, lastIndexOf gives -1 and
     * substring throws.
     */
    private static String lastPreview() {
        return design.substring(design.lastIndexOf("\"operate\":\"dataPreview\",\"rows\""));
    }

    @Test
    void previewShowsTheRowsWithCalculatedValuesAndTheSecondOrgCopysOwnName() {
        // the rows, the $-marked and CONCAT calculated fields computed, and o2 as the parent org
        assertTrue(design.contains("[\"Z01\",\"王一\",\"杭州\",\"男\",15000,\"开发部\",\"浙江集团\",4500.0,\"城市:杭州\"]"), design);
        assertTrue(design.contains("{\"key\":\"citytitle\",\"name\":\"城市抬头\"}"), design);
    }

    @Test
    void pivotComputesTheCalculatedFieldAndIsStoredAndReopened() {
        // A pivot key joins the dimension field, the dimension value and the index field with γ
        // and β: e1.gender, then 男, then bonus, giving the sum 4500.
        assertTrue(design.contains("{\"k\":\"e1.genderγ男βbonus\",\"v\":\"4500\"}"), design);
        assertTrue(design.contains("{\"k\":\"citytitle\",\"v\":\"城市:杭州\"}"), design);
        assertTrue(design.contains("pivotindexalias = bonus\n    dimvalues: 2 row(s)"), design);
        // The stored pivot keeps two dimension values and two index fields, one of them the
        // calculated field bonus.
        assertTrue(after.contains("pivotdimval = 1,2") && after.contains("pivotindex = e1.salary,bonus"), after);
        // a report on the object offers the pivoted columns in place of their index fields
        assertTrue(after.contains("\"fieldAlias\":\"bonus_1\",\"fieldName\":{\"zh_CN\":\"男\"}"), after);
        // The pivoted column bonus_1 is named after its dimension value and replaces bonus, which
        // the report no longer offers as a field of its own.
        assertFalse(after.contains("\"fieldAlias\":\"bonus\",\"fieldName\""), after);
        assertTrue(after.contains("[{\"k\":\"bonus_1\",\"v\":\"4500\"},{\"k\":\"o1.name\",\"v\":\"开发部\"}"), after);
    }

    @Test
    void groupFieldsOnAFieldAndACalculatedFieldSurviveReopenResaveAndCopy() {
        assertTrue(design.contains("calfieldnumber = citytitle"), design);
        // reopened, the calculated field's group field shows
        assertTrue(after.contains("\"method\":\"editGroupField\"") && after.contains("\"fieldType\":\"calField\",\"group\""), after);
        // Two group field records after the reopen and resave: one on a plain field and one on the
        // calculated field citytitle.
        assertTrue(after.contains("hrptmc_anobjgroupfield: 2 record(s)"), after);
        assertTrue(after.contains("组织设计_复制\n    number = citygroup"), after);
    }

    @Test
    void dataFilterNarrowsThePreviewAndTheExtraction() {
        // Z02 passes the data filter and Z03 does not.
        assertTrue(lastPreview().contains("\"Z02\"") && !lastPreview().contains("\"Z03\""), lastPreview());
        // Takes the text from the first extraction table query on, so the check covers the
        // extracted rows and not the preview.
        String table = after.substring(after.indexOf("> query tk_hrptmc_ex_"));
        assertTrue(table.contains("field0 = Z01") && !table.contains("field0 = Z03"), table);
    }
}
