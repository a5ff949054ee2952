/*
 * Each test builds conditions with condition() as a scheme holds them, turns them into QFilters
 * through the matcher for the field's kind (text, number, enum, base data, date) and lists, sorted
 * and comma-joined, which of R1 to R5 the store returns. numbers() adds number like R% so other
 * employees in the store do not count, and an empty string means no employee matched.
 */
package kd.hr.hrptmc.business.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import standin.Store;

/**
 * A query scheme's conditions, each applied to five employees of the store.
 */
class ReportQuerySchemeRuleServiceTest {

    @BeforeAll
    static void employees() {
        // R4 is born yesterday, by the JVM's default time zone in yyyy-MM-dd form, so the relative
        // date operators have a row to find.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 86400000L);
        // R4 has neither a city nor an org, which the null checks below rely on.
        Store.get().load(JSON.parseObject("{\"haos_adminorghr\":[{\"id\":79101,\"name\":\"一部\"},{\"id\":79102,\"name\":\"二部\"}],"
                + "\"hrpi_employee\":["
                + "{\"number\":\"R1\",\"city\":\"北京\",\"salary\":8000,\"gender\":\"1\",\"birthday\":\"1990-01-15\",\"adminorg\":79101},"
                + "{\"number\":\"R2\",\"city\":\"上海\",\"salary\":12000,\"gender\":\"2\",\"birthday\":\"1990-03-01\",\"adminorg\":79102},"
                + "{\"number\":\"R3\",\"city\":\"北京西\",\"salary\":15000,\"gender\":\"1\",\"birthday\":\"1985-06-30\",\"adminorg\":79102},"
                + "{\"number\":\"R4\",\"salary\":9000,\"gender\":\"2\",\"birthday\":\"" + yesterday + "\"},"
                + "{\"number\":\"R5\",\"city\":\"南京\",\"salary\":20000,\"gender\":\"1\",\"birthday\":\"1990-03-02\",\"adminorg\":79101}]}"));
    }

    private static QuerySchemeValueBo condition(String alias, String compare, String value) {
        QuerySchemeFieldBo field = new QuerySchemeFieldBo();
        field.setFieldAlias(alias);
        QuerySchemeValueBo condition = new QuerySchemeValueBo();
        condition.setQuerySchemeFieldBo(field);
        condition.setCompare(compare);
        condition.setValue(value);
        return condition;
    }

    private static String numbers(QFilter filter) {
        List<String> numbers = Store.get().query("hrpi_employee", new QFilter[]{filter, new QFilter("number", "like", "R%")})
                .stream().map(employee -> employee.getString("number")).sorted().collect(Collectors.toList());
        return String.join(",", numbers);
    }

    @Test
    void textOperators() {
        assertEquals("R1", numbers(ReportQuerySchemeRuleService.matchText(condition("city", "equal", "北京"))));
        // R4 has no city yet is kept by not_equal here and by not_contains below, so the negations
        // select null values too.
        assertEquals("R2,R3,R4,R5", numbers(ReportQuerySchemeRuleService.matchText(condition("city", "not_equal", "北京"))));
        assertEquals("R1,R3", numbers(ReportQuerySchemeRuleService.matchText(condition("city", "contains", "北京"))));
        assertEquals("R2,R4,R5", numbers(ReportQuerySchemeRuleService.matchText(condition("city", "not_contains", "北京"))));
        assertEquals("R1,R3", numbers(ReportQuerySchemeRuleService.matchText(condition("city", "starts_with", "北"))));
        // 北京西 does not end in 京, so R3 is out; 北京 and 南京 match.
        assertEquals("R1,R5", numbers(ReportQuerySchemeRuleService.matchText(condition("city", "ends_with", "京"))));
        assertEquals("R4", numbers(ReportQuerySchemeRuleService.matchText(condition("city", "is_null", null))));
        assertEquals("R1,R2,R3,R5", numbers(ReportQuerySchemeRuleService.matchText(condition("city", "is_not_null", null))));
    }

    @Test
    void aTextConditionLeftEmptyFiltersNothing() {
        // A condition whose value is null or empty gives no filter at all.
        assertNull(ReportQuerySchemeRuleService.matchText(condition("city", "contains", null)));
        assertNull(ReportQuerySchemeRuleService.matchText(condition("city", "equal", "")));
    }

    @Test
    void numberOperatorsAndRanges() {
        assertEquals("R3,R5", numbers(ReportQuerySchemeRuleService.matchNumber(condition("salary", "greater_than", "12000"))));
        assertEquals("R2,R3,R5", numbers(ReportQuerySchemeRuleService.matchNumber(condition("salary", "greater_or_equal", "12000"))));
        assertEquals("R1,R4", numbers(ReportQuerySchemeRuleService.matchNumber(condition("salary", "less_than", "12000"))));
        // Both bounds count: R3 at exactly 15000 is in, R4 at 9000 and R1 at 8000 are out.
        assertEquals("R2,R3", numbers(ReportQuerySchemeRuleService.matchNumber(condition("salary", "between", "9500,15000"))));
        // A bound left empty after the comma leaves that side open: 15000 and up.
        assertEquals("R3,R5", numbers(ReportQuerySchemeRuleService.matchNumber(condition("salary", "between", "15000,"))));
        assertNull(ReportQuerySchemeRuleService.matchNumber(condition("salary", "equal", "")));
    }

    @Test
    void enumAndBaseDataOperators() {
        assertEquals("R2,R4", numbers(ReportQuerySchemeRuleService.matchEnum(condition("gender", "in", "2"))));
        assertEquals("R1,R3,R5", numbers(ReportQuerySchemeRuleService.matchEnum(condition("gender", "not_in", "2"))));
        QuerySchemeValueBo orgs = condition("adminorg.name", "in", null);
        // The base data id picks the org directly: 79101 holds R1 and R5.
        orgs.setBaseDataId("79101");
        assertEquals("R1,R5", numbers(ReportQuerySchemeRuleService.matchBaseData(orgs)));
        assertEquals("R4", numbers(ReportQuerySchemeRuleService.matchBaseData(condition("adminorg.name", "is_null", null))));
        // contains on adminorg.name matches the org named 二部, whose employees are R2 and R3.
        assertEquals("R2,R3", numbers(ReportQuerySchemeRuleService.matchBaseData(condition("adminorg.name", "contains", "二"))));
    }

    @Test
    void dateRangesIncludeBothEndDays() throws Exception {
        // Both end days are included: R2 on 03-01 and R5 on 03-02.
        assertEquals("R2,R5", numbers(ReportQuerySchemeRuleService.matchDate(condition("birthday", "between", "1990-03-01,1990-03-02"))));
        assertEquals("R2", numbers(ReportQuerySchemeRuleService.matchDate(condition("birthday", "equal", "1990-03-01"))));
        // less_than leaves out the day itself, so R1, born on 1990-01-15, is out.
        assertEquals("R3", numbers(ReportQuerySchemeRuleService.matchDate(condition("birthday", "less_than", "1990-01-15"))));
        assertEquals("R4", numbers(ReportQuerySchemeRuleService.matchDate(condition("birthday", "yesterday", null))));
        // On the first of a month yesterday falls in the previous month, so month2today finds
        // nobody; on any other day it finds R4.
        String expected = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? "" : "R4";
        assertEquals(expected, numbers(ReportQuerySchemeRuleService.matchDate(condition("birthday", "month2today", null))));
    }
}
