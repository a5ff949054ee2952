package kd.hr.hrptmc.business.center.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;

/**
 * Admin-org filters of report pages: an org version's id to its business object's id, which stays
 * the same across the org's versions.
 */
public class ReportCenterAdminOrgFilterUtil {
    private static final String ENTITY_ADMIN_ORG = "haos_adminorghr";

    /**
     * The business-object id of the admin org of that id, else the id itself.
     */
    public static Object getAdminOrgBoId(Long id) {
        if (id == null) {
            return null;
        }
        DynamicObject[] orgs = new HRBaseServiceHelper(ENTITY_ADMIN_ORG).query("boid",
                new QFilter[]{new QFilter("id", "=", id)});
        // An id with no org record, or whose boid is 0, maps to itself. Both branches yield a long
        // boxed as Long, which getAdminOrgBoIds relies on when it casts. id is non-null here, so
        // unboxing it cannot throw.
        return orgs.length == 0 || orgs[0].getLong("boid") == 0L ? id : orgs[0].getLong("boid");
    }

    /**
     * The admin-org conditions of query schemes stay as saved unless the page was opened from a
     * subscription or a share, whose org scope the report center sets: a condition on an org field
     * that the record's filter ranges cover keeps its orgs inside that scope (an org of the range
     * or one below it), or takes the range's orgs when none of its own is inside.
     */
    public static void switchReportSchemeAdminOrgData(List<QuerySchemeBo> querySchemeBoList, Map<String, Object> customParams) {
        // Pages opened any other way keep the saved conditions untouched.
        if (!ReportCenterUtil.openFromMySubscribeOrShare(customParams) || querySchemeBoList == null) {
            return;
        }
        Object mySubscribeId = customParams.get("mySubscribeId");
        Object shareId = customParams.get("shareId");
        DynamicObject record = ReportCenterUtil.getSubscribeOrShare(mySubscribeId == null ? null : String.valueOf(mySubscribeId),
                shareId == null ? null : String.valueOf(shareId));
        String filterRange = record == null ? null : record.getString("filterrange");
        // A record without filter ranges leaves every scheme as saved.
        if (filterRange == null || filterRange.isEmpty()) {
            return;
        }
        Map<String, List<Long>> scopes = new HashMap<>(4);
        // Only admin-org ranges that list ids count. A later range with the same alias replaces an
        // earlier one.
        JSON.parseArray(filterRange, FilterBo.class).stream()
                .filter(range -> FilterType.ADMIN_ORG.getValue().equals(range.getFilterType()) && range.getBdFilterRange() != null)
                .forEach(range -> scopes.put(range.getFieldAlias(), ids(range.getBdFilterRange())));
        for (QuerySchemeBo querySchemeBo : querySchemeBoList) {
            for (QuerySchemeValueBo valueBo : querySchemeBo.getQuerySchemeList() == null ? new ArrayList<QuerySchemeValueBo>(0)
                    : querySchemeBo.getQuerySchemeList()) {
                List<Long> scope = valueBo.getQuerySchemeFieldBo() == null ? null : scopes.get(valueBo.getQuerySchemeFieldBo().getFieldAlias());
                if (scope == null || scope.isEmpty()) {
                    continue;
                }
                // The tree below the range is queried once per matching condition. inScope holds
                // Long ids, which matches the Long ids parsed from baseDataId. For example, with
                // scope [10] and children 11 and 12, a condition on "11,99" keeps [11], and one on
                // "99" alone becomes [10].
                Set<Object> inScope = getAdminOrgIdsWithSub(new LinkedHashSet<>(scope));
                List<Long> orgs = ids(valueBo.getBaseDataId()).stream().filter(inScope::contains).collect(Collectors.toList());
                // Falling back to the range means a narrowed condition always keeps at least one
                // org.
                orgs = orgs.isEmpty() ? scope : orgs;
                valueBo.setBaseDataId(orgs.stream().map(String::valueOf).collect(Collectors.joining(",")));
                // Names come in the order the query returns them, which need not follow the order
                // of the ids in baseDataId.
                valueBo.setValue(Arrays.stream(new HRBaseServiceHelper(ENTITY_ADMIN_ORG).query("id,name",
                        new QFilter[]{new QFilter("id", "in", orgs)})).map(org -> org.getString("name")).collect(Collectors.joining(",")));
                // Multi-select is switched on when more than one org remains, and is never
                // switched off here.
                valueBo.setMul(valueBo.getMul() || orgs.size() > 1);
            }
        }
    }

    /**
     * Blank entries such as in "1,,2" are skipped. A non-numeric entry throws
     * NumberFormatException.
     */
    private static List<Long> ids(String ids) {
        return ids == null ? new ArrayList<>(0) : Arrays.stream(ids.split(",")).map(String::trim).filter(id -> !id.isEmpty())
                .map(Long::valueOf).collect(Collectors.toList());
    }

    /**
     * Those admin orgs and every org below them (whose parent org is one of them, and so on down).
     */
    public static Set<Object> getAdminOrgIdsWithSub(Set<Object> ids) {
        Set<Object> all = new LinkedHashSet<>();
        // Ids may arrive as numbers or text and are read through their string form. Non-numeric
        // ids throw.
        List<Long> level = ids.stream().map(id -> Long.valueOf(String.valueOf(id))).collect(Collectors.toList());
        while (!level.isEmpty()) {
            all.addAll(level);
            DynamicObject[] children = new HRBaseServiceHelper(ENTITY_ADMIN_ORG).query("id",
                    new QFilter[]{new QFilter("parentorg", "in", level)});
            // Dropping ids already collected ends the walk even if parent links loop, and keeps
            // each org from being queried twice. Each level costs one query.
            level = Arrays.stream(children).map(child -> child.getLong("id")).filter(id -> !all.contains(id))
                    .collect(Collectors.toList());
        }
        // The given orgs come first, then each lower level in turn.
        return all;
    }

    /**
     * The business-object ids of the admin orgs of those ids.
     */
    public static List<Long> getAdminOrgBoIds(List<Long> ids) {
        List<Long> boIds = new ArrayList<>(ids.size());
        // A null id stays null in the result, at the same position.
        ids.forEach(id -> boIds.add((Long) getAdminOrgBoId(id)));
        return boIds;
    }

    /**
     * The ids an admin-org filter takes: the orgs' business-object ids; other filters keep theirs.
     */
    public static Set<Object> getAdminOrgBoIds(FilterBo filterBo, Set<Object> ids) {
        // Versions of one org share a boid, so they collapse into one entry here.
        Set<Object> boIds = new LinkedHashSet<>(ids.size());
        ids.forEach(id -> boIds.add(getAdminOrgBoId(filterBo, id)));
        return boIds;
    }

    /**
     * The id an admin-org filter takes: the org's business-object id; other filters keep theirs.
     */
    public static Object getAdminOrgBoId(FilterBo filterBo, Object id) {
        // Null ids and ids of non-admin-org filters are returned unchanged.
        if (!FilterType.ADMIN_ORG.getValue().equals(filterBo.getFilterType()) || id == null) {
            return id;
        }
        return getAdminOrgBoId(Long.valueOf(String.valueOf(id)));
    }

    /**
     * The orgs a subscribed or shared report's admin-org filter offers: those the share lists for
     * the filter; none other than the filter's own conditions on other pages.
     */
    public static List<QFilter> getShareAndMySubscribeAdminOrgQFilter(FilterBo filterBo, Map<String, Object> customParams) {
        List<QFilter> filters = new ArrayList<>(1);
        String shareFilterRangeStr = customParams == null ? null : (String) customParams.get("shareFilterRangeBoList");
        if (!ReportCenterUtil.openFromMySubscribeOrShare(customParams) || shareFilterRangeStr == null) {
            return filters;
        }
        // Only the first listed range with this filter's alias counts. With none, the list stays
        // empty and the filter offers no restriction.
        JSON.parseArray(shareFilterRangeStr, FilterBo.class).stream()
                .filter(range -> filterBo.getFieldAlias().equals(range.getFieldAlias()) && range.getBdFilterRange() != null)
                .findFirst().ifPresent(range -> filters.add(new QFilter("id", "in", Arrays.stream(range.getBdFilterRange().split(","))
                        .map(String::trim).filter(id -> !id.isEmpty()).map(Long::valueOf).collect(Collectors.toList()))));
        return filters;
    }

    /**
     * Passes the org tree of a subscribed or shared report the structure the filter was set in.
     */
    public static void setShareAndMySubscribeAdminOrgStructParams(ListShowParameter showParameter, String architectureId,
            String fieldAlias, Map<String, Object> customParams) {
        showParameter.setCustomParam("structproject", architectureId);
        showParameter.setCustomParam("fieldAlias", fieldAlias);
        showParameter.setCustomParam("openFrom", customParams.get("openFrom"));
    }

    /**
     * The conditions on the admin orgs of a report opened from the report center at a past
     * version: the orgs in effect at that time (begun by then, not ended before); none for a page
     * at the current version or opened elsewhere.
     */
    public static List<QFilter> getAdminOrgQFilters(String openFrom, Object versionTime) {
        List<QFilter> filters = new ArrayList<>(2);
        // The arguments are wrapped as page parameters so the same openFrom and versionTime rules
        // apply as for a page.
        Map<String, Object> params = new HashMap<>(2);
        params.put("openFrom", openFrom);
        params.put("versionTime", versionTime);
        Date date = ReportCenterUtil.openFromReportCenter(params) ? ReportCenterUtil.getVersionTime(params) : null;
        if (date != null) {
            // An org with no start date counts as begun. One begun after the version time is left
            // out.
            filters.add(new QFilter("bsed", "is null", null).or(new QFilter("bsed", "<=", date)));
            // An org with no end date counts as still in effect. One ended before the version time
            // is left out.
            filters.add(new QFilter("bsled", "is null", null).or(new QFilter("bsled", ">=", date)));
        }
        return filters;
    }
}
