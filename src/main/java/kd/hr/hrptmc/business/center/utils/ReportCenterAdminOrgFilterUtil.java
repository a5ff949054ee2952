package kd.hr.hrptmc.business.center.utils;

import java.util.ArrayList;
import java.util.Arrays;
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
        return orgs.length == 0 || orgs[0].getLong("boid") == 0L ? id : orgs[0].getLong("boid");
    }

    /**
     * The admin-org conditions of query schemes stay as saved unless the page was opened from a
     * subscription or a share, whose org scope the report center sets.
     */
    public static void switchReportSchemeAdminOrgData(List<QuerySchemeBo> querySchemeBoList, Map<String, Object> customParams) {
        if (!ReportCenterUtil.openFromMySubscribeOrShare(customParams)) {
            return;
        }
        throw new UnsupportedOperationException("NOT-YET-JOINED: admin orgs of a shared or subscribed report's schemes");
    }

    /**
     * Those admin orgs and every org below them (whose parent org is one of them, and so on down).
     */
    public static Set<Object> getAdminOrgIdsWithSub(Set<Object> ids) {
        Set<Object> all = new LinkedHashSet<>();
        List<Long> level = ids.stream().map(id -> Long.valueOf(String.valueOf(id))).collect(Collectors.toList());
        while (!level.isEmpty()) {
            all.addAll(level);
            DynamicObject[] children = new HRBaseServiceHelper(ENTITY_ADMIN_ORG).query("id",
                    new QFilter[]{new QFilter("parentorg", "in", level)});
            level = Arrays.stream(children).map(child -> child.getLong("id")).filter(id -> !all.contains(id))
                    .collect(Collectors.toList());
        }
        return all;
    }

    /**
     * The business-object ids of the admin orgs of those ids.
     */
    public static List<Long> getAdminOrgBoIds(List<Long> ids) {
        List<Long> boIds = new ArrayList<>(ids.size());
        ids.forEach(id -> boIds.add((Long) getAdminOrgBoId(id)));
        return boIds;
    }

    /**
     * The ids an admin-org filter takes: the orgs' business-object ids; other filters keep theirs.
     */
    public static Set<Object> getAdminOrgBoIds(FilterBo filterBo, Set<Object> ids) {
        Set<Object> boIds = new LinkedHashSet<>(ids.size());
        ids.forEach(id -> boIds.add(getAdminOrgBoId(filterBo, id)));
        return boIds;
    }

    /**
     * The id an admin-org filter takes: the org's business-object id; other filters keep theirs.
     */
    public static Object getAdminOrgBoId(FilterBo filterBo, Object id) {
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
     * The conditions on the admin orgs of a report opened at a past version: the orgs keep no
     * history of their own here, so the version adds none.
     */
    public static List<QFilter> getAdminOrgQFilters(String openFrom, Object versionTime) {
        return new ArrayList<>(0);
    }
}
