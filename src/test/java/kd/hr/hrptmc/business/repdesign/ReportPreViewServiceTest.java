/*
 * Takes a query scheme for report 80001 under the "appMenu" key through save, marking as default,
 * reading back, applying its one condition to employees and deletion.
 */
package kd.hr.hrptmc.business.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQuerySchemeUtils;
import standin.Store;

class ReportPreViewServiceTest {

    @Test
    void aSavedSchemeIsReadBackAndItsConditionApplied() {
        Store.get().load(JSON.parseObject("{\"hrptmc_reportmanage\":[{\"id\":80001,\"number\":\"R80\"}],"
                + "\"hrpi_employee\":[{\"number\":\"S1\",\"city\":\"北京\"},{\"number\":\"S2\",\"city\":\"上海\"}]}"));
        QuerySchemeFieldBo field = new QuerySchemeFieldBo();
        field.setFieldAlias("city");
        QuerySchemeValueBo condition = new QuerySchemeValueBo();
        condition.setQuerySchemeFieldBo(field);
        condition.setCompare("equal");
        condition.setValue("上海");
        QuerySchemeBo scheme = new QuerySchemeBo();
        scheme.setReportManageId("80001");
        scheme.setSchemeName(new LocaleString("上海员工"));
        scheme.setQuerySchemeList(Collections.singletonList(condition));
        // saveScheme returns the new scheme's id as text, used as is for the default call and
        // parsed to a long for queries.
        String id = ReportPreViewService.saveScheme(scheme, "appMenu");
        ReportPreViewService.setDefaultScheme(Map.of("id", id), 80001L);

        List<QuerySchemeBo> schemes = ReportQuerySchemeUtils.getInstance().getSchemeBo(80001L, "appMenu");
        assertEquals(1, schemes.size());
        // getOwner is true for the scheme just saved.
        assertTrue(schemes.get(0).getOwner());
        // The default flag lands on the stored hrptmc_queryscheme record itself.
        assertTrue(Store.get().query("hrptmc_queryscheme", new QFilter[]{new QFilter("id", "=", Long.parseLong(id))})
                .get(0).getBoolean("defaultscheme"));
        QFilter filter = ReportQuerySchemeRuleService.matchText(schemes.get(0).getQuerySchemeList().get(0));
        // The "S%" filter limits the query to this test's two employees, so only S2, whose city is
        // 上海, can match.
        assertEquals("S2", Store.get().query("hrpi_employee", new QFilter[]{filter, new QFilter("number", "like", "S%")})
                .get(0).getString("number"));

        ReportPreViewService.deleteScheme(Long.parseLong(id));
        // After deletion the report has no scheme left under appMenu.
        assertTrue(ReportQuerySchemeUtils.getInstance().getSchemeBo(80001L, "appMenu").isEmpty());
    }
}
