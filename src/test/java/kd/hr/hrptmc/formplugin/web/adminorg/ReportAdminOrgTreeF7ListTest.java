/*
 * Drives the admin-org lookup form through typed commands and checks the printed org tree, the row
 * count of each listing and the data returned on a pick. The first three tests open the form with
 * a report id, a report field id and structure 1010. They then click tree nodes, switch the
 * structure or close the form, and search the transcript for the expected lines. The last test
 * leaves out those ids and passes a serialized QFilter keyed by structure id instead.
 */
package kd.hr.hrptmc.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;

import kd.hr.hrptmc.formplugin.web.HostScript;

/**
 * The admin-org lookup of report filters shows the structure's org tree and lists the orgs the
 * user may pick for the report's field.
 */
class ReportAdminOrgTreeF7ListTest {

    /**
     * Shared by the first three tests; the fourth builds its own open line because it passes the
     * org filter parameter instead of the report and field ids.
     */
    private static final String OPEN = "open hrptmc_orgpermtreelistf7 reportId='8101' adminOrgFieldId='8301' currentAdminOrgStruct='1010'";

    @Test
    void showsTheOrgTreeAndReturnsTheChosenOrg() {
        String out = HostScript.run(OPEN, "node treeview 2103", "select 2105");
        assertTrue(out.contains("treeview: node 2101 集团总部 [2102 人力资源部, 2103 研发中心 [2104 平台研发部, 2105 应用研发部]]"), out);
        assertTrue(out.contains("returnData [2105 RD02 应用研发部]"), out);
    }

    @Test
    void listsOnlyThePermittedOrgsOfTheClickedBranchAndStructure() {
        // The first listing on opening has 3 rows, and none of them is 2102. Clicking 2104 narrows
        // the list to that one org. Switching structproject to 1020 redraws the tree from that
        // structure's root and leaves an empty list.
        String out = HostScript.run(OPEN, "node treeview 2104", "set structproject 1020", "close");
        assertTrue(out.contains("haos_adminorghr: 3 row(s)"), out);
        assertFalse(out.contains("row 2102:"), out);
        assertTrue(out.contains("haos_adminorghr: 1 row(s)\n  [hrptmc_orgpermtreelistf7] row 2104:"), out);
        assertTrue(out.contains("treeview: node 2201 项目总部 [2202 一号项目部]\n  [hrptmc_orgpermtreelistf7] haos_adminorghr: 0 row(s)"), out);
    }

    @Test
    void withoutTheReportCheckEveryOrgOfTheStructureIsListed() {
        // Turning the report check off lists 5 rows for structure 1010, against 3 when the check
        // applies.
        String out = HostScript.run(OPEN + " notReportCheckPerm=true", "close");
        assertTrue(out.contains("haos_adminorghr: 5 row(s)"), out);
    }

    @Test
    void aSharedReportsOrgFilterLimitsTheListByBusinessObject() {
        String filter = new QFilter("id", "in", List.of(12102L, 12105L)).toSerializedString();
        // The map key is the structure id, so the filter applies to structure 1010 only; the JSON
        // string is encoded once more below so that the ":=" parameter carries it as a string
        // value.
        String param = JSON.toJSONString(Map.of("1010", filter));
        String out = HostScript.run("open hrptmc_orgpermtreelistf7 subscribeOrShareAdminOrgF7PermQFilters:=" + JSON.toJSONString(param)
                + " notReportCheckPerm=false", "close");
        // With the two ids of the filter, the list shrinks to two rows, starting with org 2102.
        assertTrue(out.contains("haos_adminorghr: 2 row(s)\n  [hrptmc_orgpermtreelistf7] row 2102:"), out);
    }
}
