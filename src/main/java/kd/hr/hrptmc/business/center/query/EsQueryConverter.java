package kd.hr.hrptmc.business.center.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.center.EsQueryInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * Turns a report query from the report center into a search request of its value index: the
 * report's fields as the source, its filters (the report center's permission filter among them)
 * and the filter ranges of a subscription or share as one bool query, and the values' version.
 */
public class EsQueryConverter {
    private static final Log LOGGER = LogFactory.getLog(EsQueryConverter.class);

    /**
     * Gives a page that reads a value index the search request of its query; a page that reads the
     * live data keeps its query as it is.
     */
    public void convert2EsInfo(ReportCalculateInfo calculateInfo) {
        EsQueryInfo esQueryInfo = calculateInfo.getEsQueryInfo();
        // A null EsQueryInfo means the page reads live data, and its query is left alone.
        if (esQueryInfo == null) {
            return;
        }
        // The ordered JSONObject keeps keys in insertion order, so the request is logged as built.
        JSONObject request = new JSONObject(true);
        if (esQueryInfo.getVersionTime() != null) {
            // The version is sent as epoch milliseconds.
            request.put("version", esQueryInfo.getVersionTime().getTime());
        }
        request.put("_source", new ArrayList<>(sourceFields(calculateInfo)));
        JSONArray must = new JSONArray();
        if (calculateInfo.getqFilterList() != null) {
            // Null filters are skipped. Each remaining filter becomes one must clause, so all of
            // them have to hold.
            calculateInfo.getqFilterList().stream().filter(filter -> filter != null).forEach(filter -> must.add(toQuery(filter)));
        }
        if (HRStringUtils.isNotEmpty(esQueryInfo.getFilterRange())) {
            JSON.parseArray(esQueryInfo.getFilterRange(), FilterBo.class).forEach(range -> addRange(range, must));
        }
        request.put("query", clause("bool", "must", must));
        esQueryInfo.setRequest(request.toJSONString());
        LOGGER.info("EsQueryConverter.convert2EsInfo index: {}, request: {}", esQueryInfo.getIndexId(), esQueryInfo.getRequest());
    }

    private static Set<String> sourceFields(ReportCalculateInfo calculateInfo) {
        Set<String> fields = new LinkedHashSet<>();
        List<ReportField> reportFields = new ArrayList<>();
        if (calculateInfo.getRowFieldList() != null) {
            reportFields.addAll(calculateInfo.getRowFieldList());
        }
        if (calculateInfo.getColumnFieldList() != null) {
            reportFields.addAll(calculateInfo.getColumnFieldList());
        }
        // a split-date field ("date alias!split key") takes its part of the date the index keeps; a
        // base-data field shown by its name or number, the id beside it too
        reportFields.stream().flatMap(CalculateAlgoX::withBaseDataId).forEach(field -> fields.add(field.getFieldAlias().split("!")[0]));
        if (calculateInfo.getAdminOrgSummaryInfo() != null && calculateInfo.getAdminOrgSummaryInfo().getAdminOrgFieldAlias() != null) {
            fields.add(calculateInfo.getAdminOrgSummaryInfo().getAdminOrgFieldAlias());
            // An admin-org summary needs both the org field and its id.
            fields.add(CalculateAlgoX.idAliasOf(calculateInfo.getAdminOrgSummaryInfo().getAdminOrgFieldAlias()));
        }
        return fields;
    }

    /**
     * A range of a base-data filter keeps the values it lists; an admin-org range, the orgs it
     * lists and those below them.
     */
    private static void addRange(FilterBo range, JSONArray must) {
        if (HRStringUtils.isEmpty(range.getBdFilterRange())) {
            return;
        }
        // "12, 34,,12" gives the ids 12 and 34: blanks are skipped and duplicates dropped. A
        // non-numeric id throws NumberFormatException.
        Set<Object> ids = Arrays.stream(range.getBdFilterRange().split(",")).map(String::trim).filter(id -> !id.isEmpty())
                .map(Long::valueOf).collect(Collectors.toCollection(LinkedHashSet::new));
        if (FilterType.ADMIN_ORG.getValue().equals(range.getFilterType())) {
            ids = ReportCenterAdminOrgFilterUtil.getAdminOrgIdsWithSub(ids);
        }
        must.add(field("terms", range.getFieldAlias(), new JSONArray(new ArrayList<>(ids))));
    }

    /**
     * A condition and those joined to it, which bind from left to right, as a query.
     */
    private static JSONObject toQuery(QFilter filter) {
        JSONObject query = condition(filter);
        // Joined conditions bind left to right without precedence, so "A and B or C" becomes (A
        // and B) or C.
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            JSONArray pair = new JSONArray();
            pair.add(query);
            pair.add(toQuery(nest.getFilter()));
            // Any joining operator other than "and" is treated as "or".
            query = clause("bool", "and".equalsIgnoreCase(nest.getOp()) ? "must" : "should", pair);
        }
        return query;
    }

    private static JSONObject condition(QFilter filter) {
        String property = filter.getProperty();
        Object value = term(filter.getValue());
        if (HRStringUtils.isEmpty(property)) {
            // a constant condition ("1 = 1") holds for every row or for none
            return new JSONObject().fluentPut(Boolean.TRUE.equals(value) ? "match_all" : "match_none", new JSONObject());
        }
        switch (filter.getCP()) {
            case "=":
                return field("term", property, value);
            case "!=":
            case "<>":
                return not(field("term", property, value));
            case "in":
                return field("terms", property, terms(value));
            case "not in":
                return not(field("terms", property, terms(value)));
            case "like":
                // SQL wildcards are mapped to search wildcards, so "%abc_" becomes "*abc?".
                return field("wildcard", property, String.valueOf(value).replace('%', '*').replace('_', '?'));
            case "not like":
                return not(field("wildcard", property, String.valueOf(value).replace('%', '*').replace('_', '?')));
            case ">":
                return field("range", property, new JSONObject().fluentPut("gt", value));
            case ">=":
                return field("range", property, new JSONObject().fluentPut("gte", value));
            case "<":
                return field("range", property, new JSONObject().fluentPut("lt", value));
            case "<=":
                return field("range", property, new JSONObject().fluentPut("lte", value));
            case "is null":
                // "is null" means the document has no value for the field.
                return not(new JSONObject().fluentPut("exists", new JSONObject().fluentPut("field", property)));
            case "is not null":
                return new JSONObject().fluentPut("exists", new JSONObject().fluentPut("field", property));
            default:
                // An unknown operator fails the whole conversion rather than dropping the
                // condition.
                throw new IllegalArgumentException("no search query for the condition " + filter);
        }
    }

    private static Object term(Object value) {
        // Dates are sent as epoch milliseconds, so term and range conditions compare numbers.
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    private static JSONArray terms(Object value) {
        JSONArray terms = new JSONArray();
        // A collection, an array or a single value each give a list. A null value gives an empty
        // list.
        if (value instanceof Collection) {
            ((Collection<?>) value).forEach(item -> terms.add(term(item)));
        } else if (value instanceof Object[]) {
            Arrays.stream((Object[]) value).forEach(item -> terms.add(term(item)));
        } else if (value != null) {
            terms.add(term(value));
        }
        return terms;
    }

    private static JSONObject field(String kind, String field, Object condition) {
        return new JSONObject().fluentPut(kind, new JSONObject().fluentPut(field, condition));
    }

    private static JSONObject not(JSONObject query) {
        JSONArray clauses = new JSONArray();
        clauses.add(query);
        return clause("bool", "must_not", clauses);
    }

    private static JSONObject clause(String kind, String occur, JSONArray clauses) {
        return new JSONObject().fluentPut(kind, new JSONObject().fluentPut(occur, clauses));
    }
}
