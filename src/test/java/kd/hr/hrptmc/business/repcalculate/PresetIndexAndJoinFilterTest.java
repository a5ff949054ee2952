package kd.hr.hrptmc.business.repcalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.AnalysisObjectPresetIndexField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.field.BizServicePresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

/**
 * The engine on engine.json's analysis object: a join (ON) filter on the main entity, and preset
 * indexes mapped to the department (a business service's head count; the department's salary
 * total from the index's analysis object, narrowed by a preset-index filter on the department);
 * on designer.json's, an admin-org summary level.
 */
class PresetIndexAndJoinFilterTest {

    /**
     * The session's employees and orgs (and preview_org.json's) go again, so other tests see only theirs.
     */
    @AfterEach
    void employeesOut() {
        for (long id = 74201; id <= 74204; id++) {
            Store.get().delete("hrpi_employee", id);
        }
        for (long id : new long[]{73501, 73502, 73503, 73504, 74501, 74502}) {
            Store.get().delete("haos_adminorghr", id);
        }
        Store.get().delete("bos_org", 73601L);
        Store.get().delete("bos_org", 73602L);
        Store.get().delete("hrptmc_anobjqueryfield", 73016L);
        Store.get().delete("hrptmc_anobjqueryfield", 73017L);
    }

    @Test
    void presetIndexesTakeTheirSourcesValuesPerDepartmentAndAJoinFilterKeepsTheRowsItMatches() throws Exception {
        HostScript.run("load stubs/tries/engine.json");
        LatitudeField dept = field(new LatitudeField(), "e1.dept");
        EntityPrimitiveIndexField salary = field(new EntityPrimitiveIndexField(), "e1.salary");
        ReportCalculateInfo info = new ReportCalculateInfo();
        info.setAnObjRelId(74001L);
        info.setReportType("0");
        info.setRowFieldList(List.of(dept, salary, preset(new BizServicePresetIndexField(), "P_HC", "dept"),
                preset(new AnalysisObjectPresetIndexField(), "P_SAL", "hrpi_employee.dept")));
        info.setJoinQFilterList(List.of(new QFilter("e1.salary", ">=", 9000)));
        info.setPresetIndexQFilters(List.of(new QFilter("e1.dept", "=", "产品部")));
        Map<Object, String> rows = new RepCalculateService(info).calculateAll().getRows().stream().collect(Collectors.toMap(
                row -> String.valueOf(row.get("e1.dept")), row -> row.get("e1.salary") + "/" + plain(row.get("P_HC")) + "/" + plain(row.get("P_SAL"))));
        assertEquals("22000/2/22000", rows.get("产品部"));
        assertEquals("9000/2/null", rows.get("销售部"));
    }

    @Test
    void anAdminOrgSummaryLevelCountsTheRowsOfDeeperOrgsForTheirAncestorAtThatLevel() throws Exception {
        HostScript.run("load stubs/tries/designer.json", "load stubs/tries/preview_org.json");
        AdminOrgSummaryInfo summary = new AdminOrgSummaryInfo();
        summary.setAdminOrgFieldAlias("e1.adminorg.id");
        summary.setAdminOrgIds(List.of(73501L));
        summary.setIncludeSubOrg(true);
        summary.setSummaryLevel(2);
        ReportCalculateInfo info = new ReportCalculateInfo();
        info.setAnObjRelId(73001L);
        info.setReportType("0");
        info.setRowFieldList(List.of(field(new LatitudeField(), "e1.adminorg.id"), field(new EntityPrimitiveIndexField(), "e1.salary")));
        info.setAdminOrgSummaryInfo(summary);
        Map<Object, String> rows = new RepCalculateService(info).calculateAll().getRows().stream().collect(Collectors.toMap(
                row -> String.valueOf(row.get("e1.adminorg.id")), row -> plain(row.get("e1.salary"))));
        assertEquals(Map.of("73501", "17000", "73502", "30000", "73504", "27000"), rows);
    }

    private static String plain(Object value) {
        return value == null ? "null" : new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    private static <T extends ReportField> T field(T field, String alias) {
        field.setFieldAlias(alias);
        field.setUniqueKey(alias);
        field.setFieldType("bigdecimal");
        return field;
    }

    private static PresetIndexField preset(PresetIndexField field, String number, String param) {
        field(field, number).setPresetIndexInfo(number);
        DimMapEntryBo entry = new DimMapEntryBo();
        entry.setDimNumber("e1.dept");
        entry.setPreIndexParam(param);
        DimMapBo dimMap = new DimMapBo();
        dimMap.getDimMapEntryBos().add(entry);
        field.setDimMap(dimMap);
        return field;
    }
}
