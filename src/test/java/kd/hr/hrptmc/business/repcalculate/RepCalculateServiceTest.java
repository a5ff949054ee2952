/*
 * Builds a complex-object context in which alias emp stands for hrpi_employee and each field alias
 * maps to emp.<field>, wraps report descriptions in RepCalculateService, and turns the returned
 * DataSets into lists of maps whose toString is compared with expected text. The six employee rows
 * are loaded once for the class. JUnit does not fix the order of tests, so tests that add
 * employees call load() again at their end and later tests still see only the six.
 */
package kd.hr.hrptmc.business.repcalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ColumnSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repcalculate.model.RowSummaryInfo;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import standin.Store;

/**
 * The calculation engine over employee rows in the store: A has 3 rows (salary 10, 20, 30),
 * B 2 rows (5, 15), C 1 row (8).
 */
class RepCalculateServiceTest {
    @BeforeAll
    static void load() {
        // Dropping first keeps earlier loads from adding to the six rows on which every expected
        // sum here is built.
        Store.get().dropAll("hrpi_employee");
        Store.get().load(JSON.parseObject("{\"hrpi_employee\":["
                + "{\"dept\":\"A\",\"city\":\"X\",\"salary\":10,\"age\":30},{\"dept\":\"A\",\"city\":\"Y\",\"salary\":20,\"age\":40},"
                + "{\"dept\":\"A\",\"city\":\"X\",\"salary\":30,\"age\":50},{\"dept\":\"B\",\"city\":\"Y\",\"salary\":5,\"age\":20},"
                + "{\"dept\":\"B\",\"city\":\"X\",\"salary\":15,\"age\":60},{\"dept\":\"C\",\"city\":\"X\",\"salary\":8,\"age\":25}]}"));
    }

    /**
     * One join entity, alias emp, and one field per column; these field aliases are what row
     * fields, filters and formulas name.
     */
    private static HRComplexObjContext context() {
        HRComplexObjContext context = new HRComplexObjContext();
        JoinEntityCommonBo entity = new JoinEntityCommonBo();
        entity.setEntityAlias("emp");
        entity.setEntityNumber("hrpi_employee");
        context.getJoinEntityList().add(entity);
        for (String field : new String[]{"dept", "city", "salary", "age"}) {
            HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo();
            fieldInfo.setAlias(field);
            fieldInfo.setFieldPath("emp." + field);
            context.getComplexObjFieldInfoList().add(fieldInfo);
        }
        return context;
    }

    private static <T extends ReportField> T field(T field, String alias, String key) {
        field.setFieldAlias(alias);
        field.setUniqueKey(key);
        // Only dept and city are text; every other field, including aggregate and formula indexes,
        // is typed bigdecimal.
        field.setFieldType("dept".equals(alias) || "city".equals(alias) ? "string" : "bigdecimal");
        return field;
    }

    /**
     * A null function is passed where the test relies on the engine's default; the column test
     * gets sums from it, such as 10 + 30 = 40 for A in city X.
     */
    private static EntityPrimitiveIndexField index(String alias, String key, String function) {
        EntityPrimitiveIndexField index = field(new EntityPrimitiveIndexField(), alias, key);
        index.setCalcFunction(function);
        return index;
    }

    /**
     * Report type "0" yields one row per dimension value and "1" keeps detail rows, as the tests
     * below show; columns may be null.
     */
    private static RepCalculateService service(String reportType, List<ReportField> rows, List<ReportField> columns) {
        ReportCalculateInfo info = new ReportCalculateInfo();
        info.setReportType(reportType);
        info.setRowFieldList(rows);
        info.setColumnFieldList(columns);
        return new RepCalculateService(info, new CalculateContext(info, context()));
    }

    private static List<Map<String, Object>> rows(DataSet dataSet) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String[] names = dataSet.getRowMeta().getFieldNames();
        for (Row row : dataSet) {
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (String name : names) {
                Object value = row.get(name);
                // BigDecimals are stripped to plain text so 20.00 and 20 print alike; other
                // values, null included, go in as they are, and LinkedHashMap keeps the DataSet's
                // column order in toString.
                map.put(name, value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value);
            }
            rows.add(map);
        }
        return rows;
    }

    @Test
    void summaryGroupsByDimensionAndAggregatesEachIndexByItsFunction() {
        LatitudeField dept = field(new LatitudeField(), "dept", "dept_1");
        // Descending department order puts C first.
        dept.setSortord("desc");
        AggregateIndexField doubled = field(new AggregateIndexField(), "doubled", "doubled_1");
        // $salary$ names the salary field, so doubled is twice the group's salary sum: A gives 60
        // * 2 = 120.
        doubled.setCalcFormulaInfo("$salary$ * 2");
        NonAggregateIndexField share = field(new NonAggregateIndexField(), "share", "share_1");
        // The expected share values equal doubled over the group's row count: A 120 / 3 = 40, B 40
        // / 2 = 20, C 16 / 1 = 16.
        share.setCalcFormulaInfo("ROUND($doubled$ / age, 0)");
        RepCalculateService service = service("0", Arrays.asList(dept, index("salary", "sum_1", "sum"),
                index("salary", "avg_1", "avg"), index("salary", "max_1", "max"), index("age", "count_1", "count"),
                doubled, share), null);
        // Start 0 with size -1 returns all three groups here.
        List<Map<String, Object>> rows = rows(service.calculate(0, -1));
        assertEquals("[{dept_1=C, sum_1=8, avg_1=8, max_1=8, count_1=1, doubled_1=16, share_1=16}, "
                + "{dept_1=B, sum_1=20, avg_1=10, max_1=15, count_1=2, doubled_1=40, share_1=20}, "
                + "{dept_1=A, sum_1=60, avg_1=20, max_1=30, count_1=3, doubled_1=120, share_1=40}]", rows.toString());
    }

    @Test
    void columnDimensionsAndTranspositionTurnValuesIntoIndexColumns() {
        LatitudeField dept = field(new LatitudeField(), "dept", "dept_1");
        LatitudeField city = field(new LatitudeField(), "city", "city_1");
        EntityPrimitiveIndexField salary = index("salary", "salary_1", null);
        // City values become columns named value, β, index key; C has no Y row, so its Y cell is
        // null.
        assertEquals("[{dept_1=A, Xβsalary_1=40, Yβsalary_1=20}, {dept_1=B, Xβsalary_1=15, Yβsalary_1=5}, "
                + "{dept_1=C, Xβsalary_1=8, Yβsalary_1=null}]",
                rows(service("0", Arrays.asList(dept, salary), Collections.singletonList(city)).calculate(-1, -1)).toString());

        LatitudeField pivotCity = field(new LatitudeField(), "city", "city_1");
        // The transposed columns follow this list, Y before X, rather than the order the values
        // appear in.
        pivotCity.setTransPositionNames(Arrays.asList("Y", "X"));
        TransposeConfigInfo transpose = new TransposeConfigInfo();
        transpose.setTransposeFieldList(Collections.singletonList(pivotCity));
        transpose.setTransposeValueFieldList(Collections.singletonList(salary));
        // Detail type with city transposed: cells are named dimension key, γ, value, β, value
        // field key, and A's two X rows still land as 40 in one cell.
        RepCalculateService pivot = service("1", Arrays.asList(dept, pivotCity, salary), null);
        pivot.getCalculateInfo().setTransposeConfigInfoList(Collections.singletonList(transpose));
        assertEquals("[{dept_1=A, city_1γYβsalary_1=20, city_1γXβsalary_1=40}, "
                + "{dept_1=B, city_1γYβsalary_1=5, city_1γXβsalary_1=15}, {dept_1=C, city_1γYβsalary_1=null, city_1γXβsalary_1=8}]",
                rows(pivot.calculate(0, 10)).toString());
    }

    @Test
    void aSubtotalColumnFollowsAllColumnsOfItsOuterValueOnRowsMetOutOfOrder() {
        // A subtotal over city: after all dept columns of one city comes a column named city
        // value, η, S holding their sum, X 40 + 15 + 8 = 63 and Y 20 + 5 = 25 with C's empty cell
        // left out.
        ColumnSummaryInfo summary = new ColumnSummaryInfo();
        summary.setShowSubTotalCol(true);
        summary.setSubTotalLatitudes(Collections.singletonList("city_1"));
        summary.setSubTotalColName(new LocaleString("S"));
        // City comes before dept, and Y already shows up on A's second row before any B row, yet
        // all X columns still precede XηS.
        RepCalculateService service = service("0", Collections.singletonList(index("salary", "salary_1", "sum")),
                Arrays.asList(field(new LatitudeField(), "city", "city_1"), field(new LatitudeField(), "dept", "dept_1")));
        service.getCalculateInfo().setColumnSummaryInfo(summary);
        assertEquals("[{XεAβsalary_1=40, XεBβsalary_1=15, XεCβsalary_1=8, XηSβsalary_1=63, YεAβsalary_1=20, "
                + "YεBβsalary_1=5, YεCβsalary_1=null, YηSβsalary_1=25}]", rows(service.calculate(-1, -1)).toString());
    }

    @Test
    void detailKeepsRowsWhileTotalsPagingAndFiltersWorkOnTheWholeResult() {
        LatitudeField dept = field(new LatitudeField(), "dept", "dept_1");
        RepCalculateService detail = service("1", Arrays.asList(dept, index("salary", "salary_1", "sum")), null);
        // Type 1 keeps one row per employee; salary > 10 drops the rows with 10, 5 and 8.
        detail.getCalculateInfo().setqFilterList(Collections.singletonList(new QFilter("salary", ">", 10)));
        assertEquals("[{dept_1=A, salary_1=20}, {dept_1=A, salary_1=30}, {dept_1=B, salary_1=15}]",
                rows(detail.calculate(0, 10)).toString());
        // count reports the three filtered rows, not a page or group count.
        assertEquals(3L, detail.count(0, 10));

        RepCalculateService summary = service("0", Arrays.asList(dept, index("salary", "salary_1", "sum"),
                index("age", "age_1", "sum")), null);
        // Start 1, size 1 gives only the second department, B, whose age sum is 20 + 60 = 80.
        assertEquals("[{dept_1=B, salary_1=20, age_1=80}]", rows(summary.calculate(1, 1)).toString());
        // A start past the three groups yields no rows rather than failing.
        assertEquals("[]", rows(summary.calculate(5, 2)).toString());
        RowSummaryInfo summaryInfo = new RowSummaryInfo();
        // Totals use sum unless mapped here; age_1 takes max instead.
        summaryInfo.setIndexFunctionMap(Collections.singletonMap("age_1", "max"));
        summary.getCalculateInfo().setRowSummaryInfo(summaryInfo);
        // Totals cover all groups though the page holds one: salary 60 + 20 + 8 = 88, age max 60,
        // and three groups counted.
        assertEquals("[{salary_1=88, age_1=60, REPORT_COUNT_FIELD=3}]", rows(summary.totalCalculate(0, 1)).toString());
    }

    @Test
    void aSavedObjectsCachedBatchServesTheNextPageWithoutComputingAgain() {
        // Analysis object 8801 with hrpi_employee as main entity lets the cache service build its
        // query from the store, with no context built here.
        Store.get().load(JSON.parseObject("{\"hrptmc_analyseobject\":[{\"id\":8801,\"number\":\"AO_T\",\"name\":\"T\"}],"
                + "\"hrptmc_anobjjoinentity\":[{\"anobj\":8801,\"entitynumber\":\"hrpi_employee\",\"entityalias\":\"e\",\"type\":\"main\"}],"
                + "\"hrptmc_anobjqueryfield\":[{\"anobj\":8801,\"fieldalias\":\"dept\",\"fieldpath\":\"hrpi_employee.dept\"},"
                + "{\"anobj\":8801,\"fieldalias\":\"salary\",\"fieldpath\":\"hrpi_employee.salary\"}]}"));
        ReportCalculateInfo info = new ReportCalculateInfo();
        info.setReportId(1L);
        info.setAnObjRelId(8801L);
        info.setRowFieldList(Arrays.asList(field(new LatitudeField(), "dept", "dept_1"), index("salary", "salary_1", "sum")));
        RepQueryConfigBo config = new RepQueryConfigBo();
        // Batches hold two groups: A and B in the first, C in the next.
        config.setCacheSize(2);
        RepQueryCacheService cache = new RepQueryCacheService(config, info, new PageCache("cachetest"));
        assertEquals("[{dept_1=B, salary_1=20}]", rows(cache.calculateFromCache(1, 1)).toString());
        // An extra B employee with salary 100 goes in; the unchanged 20 on the next line shows
        // that page came from the first batch kept in the page cache.
        Store.get().load(JSON.parseObject("{\"hrpi_employee\":[{\"dept\":\"B\",\"salary\":100}]}"));
        assertEquals("[{dept_1=B, salary_1=20}]", rows(cache.calculateFromCache(1, 1)).toString());
        // Row 2 falls in the second batch; C gets no new employee, so its 8 is the same whether
        // computed now or cached.
        assertEquals("[{dept_1=C, salary_1=8}]", rows(cache.calculateFromCache(2, 1)).toString());
        // a page that runs past its batch takes the rest from the next batch
        assertEquals("[{dept_1=B, salary_1=20}, {dept_1=C, salary_1=8}]", rows(cache.calculateFromCache(1, 2)).toString());
        // Restores the six rows, removing the added B employee for later tests.
        load();
    }

    @Test
    void anOrgTreeSummaryNestsEachOrgsRowUnderItsParentOrgsRow() {
        // 总部 8901 is parent of 8902 and 8903; each of the three orgs has one employee, with
        // salaries 1, 2 and 4.
        Store.get().load(JSON.parseObject("{\"haos_adminorghr\":[{\"id\":8901,\"name\":\"总部\"},"
                + "{\"id\":8902,\"name\":\"一部\",\"parentorg\":8901},{\"id\":8903,\"name\":\"二部\",\"parentorg\":8901}],"
                + "\"hrpi_employee\":[{\"adminorg\":8902,\"salary\":1},{\"adminorg\":8903,\"salary\":2},{\"adminorg\":8901,\"salary\":4}]}"));
        HRComplexObjContext context = context();
        HRComplexObjFieldInfo org = new HRComplexObjFieldInfo();
        org.setAlias("org");
        org.setFieldPath("emp.adminorg");
        context.getComplexObjFieldInfoList().add(org);
        ReportCalculateInfo info = new ReportCalculateInfo();
        info.setRowFieldList(Arrays.asList(field(new LatitudeField(), "org", "org_1"), index("salary", "salary_1", "sum")));
        // Keeps only employees with an org, leaving out the six class rows.
        info.setqFilterList(Collections.singletonList(new QFilter("org", "is not null", null)));
        AdminOrgSummaryInfo summaryInfo = new AdminOrgSummaryInfo();
        summaryInfo.setAdminOrgFieldAlias("org_1");
        // Tree display asks for the result as rows nested by org.
        summaryInfo.setTreeShow(true);
        info.setAdminOrgSummaryInfo(summaryInfo);
        RepCalculateService service = new RepCalculateService(info, new CalculateContext(info, context));
        // buildReportResult reshapes the flat grouped rows into the org tree checked below.
        ReportResult result = AdminOrgCalHelper.buildReportResult(info, null, service.calculate(-1, -1));
        assertEquals(1, result.getCalResultList().size());
        CalResult root = result.getCalResultList().get(0);
        assertEquals(8901L, root.getOrgId());
        // The single root holds the child orgs in the order 8902, 8903.
        assertEquals(Arrays.asList(8902L, 8903L), root.getChildResultList().stream().map(CalResult::getOrgId).collect(Collectors.toList()));
        // The tree total is 3 here, while the salaries sum to 7.
        assertEquals(3L, CalResult.getTreeShowTotalValue(result.getCalResultList()));
        // Reloads the six rows so these employees are gone; the orgs themselves stay in the store.
        load();
    }
}
