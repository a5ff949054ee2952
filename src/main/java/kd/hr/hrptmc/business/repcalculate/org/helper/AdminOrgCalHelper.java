package kd.hr.hrptmc.business.repcalculate.org.helper;

import kd.hr.hrptmc.business.repdesign.info.AuthorityInfo;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportRow;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * Builds a report result from a computed data set. On an admin-org tree (the first row field is
 * the admin org, shown as a tree) each row belongs to its org and sits under its parent org's row
 * ("parentorg" of the admin org record); the result is cached in the page cache so expanding a
 * node reads it. An org field that is the org's name or number reads the org's id from the id
 * column beside it.
 */
public class AdminOrgCalHelper {
    private static final String CACHE_KEY = "adminOrgTreeCalResult";
    private static final List<DataType> CACHE_TYPES = Arrays.asList(DataType.StringType, DataType.IntegerType,
            DataType.LongType, DataType.BigDecimalType, DataType.BooleanType, DataType.DateType);

    public static ReportResult buildReportResult(ReportCalculateInfo calculateInfo, String pageId, DataSet dataSet) {
        RowMeta rowMeta = dataSet.getRowMeta();
        List<CalResult> results = new ArrayList<>();
        for (Row row : dataSet) {
            Object[] values = new Object[rowMeta.getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            results.add(new CalResult(new ReportRow(rowMeta, values)));
        }
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        if (summaryInfo == null || !summaryInfo.getTreeShow()) {
            return new ReportResult(rowMeta, results);
        }
        ReportResult result = new ReportResult(rowMeta, buildTree(results, CalculateAlgoX.idAliasOf(summaryInfo.getAdminOrgFieldAlias())));
        result.setDataCount(results.size());
        if (pageId != null && summaryInfo.getInsertCache()) {
            // the values keep their types (longs, dates, decimals) when read back
            new PageCache(pageId).put(CACHE_KEY, JSON.toJSONString(toCache(result), SerializerFeature.WriteClassName));
        }
        return result;
    }

    private static List<CalResult> buildTree(List<CalResult> results, String orgAlias) {
        Map<Long, CalResult> byOrg = new LinkedHashMap<>();
        for (CalResult result : results) {
            Object org = result.getRowData().get(orgAlias);
            if (org != null) {
                result.setOrgId(Long.parseLong(String.valueOf(org)));
                byOrg.put(result.getOrgId(), result);
            }
        }
        List<CalResult> roots = new ArrayList<>();
        for (CalResult result : results) {
            CalResult parent = result.getOrgId() == null ? null : byOrg.get(parentOf(result.getOrgId()));
            if (parent == null) {
                roots.add(result);
            } else {
                if (parent.getChildResultList() == null) {
                    parent.setChildResultList(new ArrayList<>());
                }
                parent.getChildResultList().add(result);
            }
        }
        return roots;
    }

    private static Long parentOf(long orgId) {
        DynamicObject[] orgs = new HRBaseServiceHelper("haos_adminorghr").query("parentorg",
                new QFilter[]{new QFilter("id", "=", orgId)});
        return orgs.length == 0 || orgs[0].get("parentorg") == null ? null : orgs[0].getLong("parentorg");
    }

    /**
     * Applies an admin-org summary info to the rows (keyed by field alias) before they are
     * computed: rows of orgs the user of its authority info may not see are left out; with orgs
     * chosen, only their rows stay, and with sub-orgs those of the orgs below them too (as many
     * levels down as its sub level says, all when it has none); with a summary level ("last
     * level": how many levels below the chosen org are shown, as the page's level choices count
     * them), a row of an org below that level counts for its ancestor (its id, and its name or
     * number where the org field is one), unless all summary levels are asked for.
     */
    public static void applySummaryInfo(List<Map<String, Object>> rows, AdminOrgSummaryInfo summaryInfo) {
        String field = summaryInfo == null ? null : summaryInfo.getAdminOrgFieldAlias();
        if (field == null) {
            return;
        }
        String alias = CalculateAlgoX.idAliasOf(field);
        if (summaryInfo.getAuthorityInfo() != null) {
            AuthorizedOrgResult authorized = getAuthorityOrgResult(summaryInfo.getAuthorityInfo());
            if (authorized != null && !authorized.isHasAllOrgPerm()) {
                Set<String> orgs = authorized.getHasPermOrgs().stream().map(String::valueOf).collect(Collectors.toSet());
                rows.removeIf(row -> row.get(alias) != null && !orgs.contains(String.valueOf(row.get(alias))));
            }
        }
        List<Long> chosen = summaryInfo.getAdminOrgIds();
        if (chosen.isEmpty()) {
            return;
        }
        Integer subLevel = summaryInfo.getQuerySubLevel();
        Integer summaryLevel = summaryInfo.getShowAllSummaryLevel() ? null : summaryInfo.getSummaryLevel();
        Iterator<Map<String, Object>> iterator = rows.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> row = iterator.next();
            List<Long> chain = row.get(alias) == null ? null : chainUpTo(Long.parseLong(String.valueOf(row.get(alias))), chosen);
            if (chain == null || chain.size() > 1 && (!summaryInfo.getIncludeSubOrg()
                    || subLevel != null && chain.size() - 1 > subLevel)) {
                iterator.remove();
            } else if (summaryLevel != null) {
                // every row takes the org as the id it sums under, whatever type its source gave
                Long org = chain.get(Math.max(chain.size() - 1 - summaryLevel, 0));
                row.put(alias, org);
                if (!alias.equals(field)) {
                    // and its name or number
                    String property = field.substring(field.lastIndexOf('.') + 1);
                    row.put(field, new HRBaseServiceHelper("haos_adminorghr").queryOne(property, new QFilter[]{new QFilter("id", "=", org)}).getString(property));
                }
            }
        }
    }

    /**
     * The org and its ancestors up to the first chosen one, or null when none of them is chosen.
     */
    private static List<Long> chainUpTo(Long orgId, List<Long> chosen) {
        List<Long> chain = new ArrayList<>();
        for (Long org = orgId; org != null && !chain.contains(org); org = parentOf(org)) {
            chain.add(org);
            if (chosen.contains(org)) {
                return chain;
            }
        }
        return null;
    }

    /**
     * The tree result cached for the page, or null when none is; when the summary names orgs (the
     * node a user expands), the tree from those orgs' rows down.
     */
    public static ReportResult getCacheCalResult(String pageId, AdminOrgSummaryInfo summaryInfo) {
        String cached = new PageCache(pageId).get(CACHE_KEY);
        if (cached == null) {
            return null;
        }
        Map<String, Object> map = JSON.parseObject(cached);
        List<String> names = JSON.parseArray(JSON.toJSONString(map.get("names")), String.class);
        List<Integer> typeIndexes = JSON.parseArray(JSON.toJSONString(map.get("types")), Integer.class);
        DataType[] types = new DataType[names.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = typeIndexes.get(i) < 0 ? DataType.AnyType : CACHE_TYPES.get(typeIndexes.get(i));
        }
        RowMeta rowMeta = new RowMeta(names.toArray(new String[0]), types);
        List<CalResult> roots = fromCache(rowMeta, (List<Object>) map.get("rows"));
        if (summaryInfo != null && !summaryInfo.getAdminOrgIds().isEmpty()) {
            roots = nodesOf(roots, summaryInfo.getAdminOrgIds(), new ArrayList<>());
        }
        ReportResult result = new ReportResult(rowMeta, roots);
        result.setDataCount(((Number) map.get("count")).longValue());
        return result;
    }

    private static List<CalResult> nodesOf(List<CalResult> results, List<Long> orgIds, List<CalResult> found) {
        for (CalResult result : results) {
            if (orgIds.contains(result.getOrgId())) {
                found.add(result);
            } else if (result.getChildResultList() != null) {
                nodesOf(result.getChildResultList(), orgIds, found);
            }
        }
        return found;
    }

    private static Map<String, Object> toCache(ReportResult result) {
        Map<String, Object> map = new LinkedHashMap<>();
        RowMeta rowMeta = result.getRowMeta();
        map.put("names", rowMeta.getFieldNames());
        map.put("types", IntStream.range(0, rowMeta.getFieldCount()).mapToObj(i -> CACHE_TYPES.indexOf(rowMeta.getDataType(i)))
                .collect(Collectors.toList()));
        map.put("count", result.getDataCount());
        map.put("rows", toCache(result.getCalResultList()));
        return map;
    }

    private static List<Object> toCache(List<CalResult> results) {
        List<Object> rows = new ArrayList<>();
        for (CalResult result : results) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("orgId", result.getOrgId());
            row.put("values", ((ReportRow) result.getRowData()).getValues());
            row.put("children", result.getChildResultList() == null ? null : toCache(result.getChildResultList()));
            rows.add(row);
        }
        return rows;
    }

    private static List<CalResult> fromCache(RowMeta rowMeta, List<Object> rows) {
        List<CalResult> results = new ArrayList<>();
        for (Object item : rows) {
            Map<String, Object> row = (Map<String, Object>) item;
            CalResult result = new CalResult(new ReportRow(rowMeta, ((List<Object>) row.get("values")).toArray()));
            result.setOrgId(row.get("orgId") == null ? null : ((Number) row.get("orgId")).longValue());
            if (row.get("children") != null) {
                result.setChildResultList(fromCache(rowMeta, (List<Object>) row.get("children")));
            }
            results.add(result);
        }
        return results;
    }

    /**
     * Drops the tree result cached for the page.
     */
    public static void cleanCalResultCache(String pageId) {
        new PageCache(pageId).remove(CACHE_KEY);
    }

    /**
     * The admin orgs the user of the authority info may see on its form, as the HR permission
     * service grants them.
     */
    public static AuthorizedOrgResult getAuthorityOrgResult(AuthorityInfo authorityInfo) {
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedAdminOrgSet", new Object[]{authorityInfo.getUserId(), authorityInfo.getAppId(),
                        authorityInfo.getFormId(), authorityInfo.getPermItemId(), authorityInfo.getPropKey()});
    }
}
