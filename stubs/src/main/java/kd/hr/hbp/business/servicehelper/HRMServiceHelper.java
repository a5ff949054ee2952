// Stand-in for the HR base layer's kd.hr.hbp.business.servicehelper.HRMServiceHelper.
package kd.hr.hbp.business.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import standin.Store;

/**
 * Calls a service of another HR app by app, service and method name. The stand-in serves the HR
 * permission service's admin-org permission and data rules from the host's records (hrcs_orgperm,
 * hrcs_datarule), the org service's org structures from the admin orgs (haos_adminorghr), and the
 * employee app's preset index service (a head count) from its employees.
 */
public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if ("hrcs".equals(appId) && "IHRCSBizDataPermissionService".equals(serviceName)
                && "getAuthorizedAdminOrgSet".equals(methodName)) {
            return authorizedAdminOrgs(Long.parseLong(String.valueOf(params[0])));
        }
        if ("hrcs".equals(appId) && "IHRCSDataPermissionService".equals(serviceName)
                && ("getDataRule".equals(methodName) || "getDataRuleForBdProp".equals(methodName))) {
            return dataRule(Long.parseLong(String.valueOf(params[0])), (String) params[2],
                    "getDataRule".equals(methodName) ? null : (String) params[3]);
        }
        if ("haos".equals(appId) && "IHAOSBatchAdminOrgStructQueryService".equals(serviceName)
                && "adminOrgStructQuery".equals(methodName)) {
            return orgStructs((List<?>) params[0], (Date) params[1]);
        }
        if ("haos".equals(appId) && "IHAOSStructProjectService".equals(serviceName)
                && "queryStructInfoByProIdAndLevel".equals(methodName)) {
            return structInfos((List<?>) params[0], (Date) params[1], (Long) params[2], (Integer) params[3]);
        }
        if ("hrpi".equals(appId) && "IHRPIPresetIndexService".equals(serviceName) && "getHeadCount".equals(methodName)) {
            return headCount((Map<String, ? extends Collection<?>>) params[1]);
        }
        throw new KDBizException("no service " + appId + "." + serviceName + "." + methodName);
    }

    /**
     * The admin orgs the user's permission records grant, a granted org's subordinates with it
     * where the record says so; all orgs where one grants all.
     */
    private static AuthorizedOrgResult authorizedAdminOrgs(long userId) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (DynamicObject perm : Store.get().query("hrcs_orgperm", new QFilter[]{new QFilter("user", "=", userId)})) {
            if (perm.getBoolean("hasallorg")) {
                return new AuthorizedOrgResult(true, List.of());
            }
            for (DynamicObject row : perm.getDynamicObjectCollection("orgs")) {
                addOrg(row.getLong("org"), row.getBoolean("includesub"), orgs);
            }
        }
        return new AuthorizedOrgResult(false, List.copyOf(orgs));
    }

    /**
     * The user's data rule on a form (or on a base-data field of it): the filter its permission
     * records (hrcs_datarule) hold, all of them together; null when none restricts it.
     */
    private static QFilter dataRule(long userId, String entity, String prop) {
        QFilter rule = null;
        for (DynamicObject ruleDy : Store.get().query("hrcs_datarule", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("entity", "=", entity), prop == null ? new QFilter("prop", "is null", null) : new QFilter("prop", "=", prop)})) {
            QFilter filter = QFilter.fromSerializedString(ruleDy.getString("rule"));
            rule = rule == null ? filter : rule.and(filter);
        }
        return rule;
    }

    /**
     * The orgs of these business-object ids valid at the date, keyed by the id given: number, name
     * and long number (the numbers from the root down, joined by "!").
     */
    private static Map<String, Map<String, Object>> orgStructs(List<?> boIds, Date date) {
        Map<String, Map<String, Object>> structs = new LinkedHashMap<>();
        for (Object boId : boIds) {
            DynamicObject org = validOrg(Long.parseLong(String.valueOf(boId)), date, null);
            if (org != null) {
                Map<String, Object> struct = orgInfo(org);
                struct.put("longnumber", longNumber(org));
                structs.put(String.valueOf(boId), struct);
            }
        }
        return structs;
    }

    /**
     * The orgs of these business-object ids and those below them in the structure project, down to
     * the given number of levels, valid at the date, keyed by their business-object ids, each with
     * its long number in the structure (structlongnumber).
     */
    private static Map<String, Map<String, Object>> structInfos(List<?> boIds, Date date, Long structId, int levels) {
        Map<String, Map<String, Object>> infos = new LinkedHashMap<>();
        List<DynamicObject> level = new ArrayList<>();
        for (Object boId : boIds) {
            DynamicObject org = validOrg(Long.parseLong(String.valueOf(boId)), date, structId);
            if (org != null) {
                level.add(org);
            }
        }
        for (int depth = 0; depth < levels && !level.isEmpty(); depth++) {
            List<DynamicObject> below = new ArrayList<>();
            for (DynamicObject org : level) {
                Map<String, Object> info = orgInfo(org);
                info.put("structlongnumber", longNumber(org));
                infos.put(String.valueOf(info.get("boid")), info);
                Store.get().query("haos_adminorghr", new QFilter[]{new QFilter("parentorg", "=", org.getPkValue())}).stream()
                        .filter(child -> valid(child, date, structId)).forEach(below::add);
            }
            level = below;
        }
        return infos;
    }

    private static DynamicObject validOrg(long boId, Date date, Long structId) {
        return Store.get().query("haos_adminorghr", null).stream().filter(org -> (org.getLong("boid") == 0L
                ? (Long) org.getPkValue() : org.getLong("boid")) == boId && valid(org, date, structId)).findFirst().orElse(null);
    }

    /**
     * Whether the org is in force at the date (from its start, to its end when it has one) and in
     * the structure project, when one is named.
     */
    private static boolean valid(DynamicObject org, Date date, Long structId) {
        Date start = org.getDate("bsed");
        Date end = org.getDate("bsled");
        DynamicObject project = org.getDynamicObject("structproject");
        return (date == null || (start == null || !start.after(date)) && (end == null || !end.before(date)))
                && (structId == null || structId == 0L || project != null && structId.equals(project.getPkValue()));
    }

    private static Map<String, Object> orgInfo(DynamicObject org) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", org.getPkValue());
        info.put("boid", org.getLong("boid") == 0L ? org.getPkValue() : org.getLong("boid"));
        info.put("number", org.getString("number"));
        info.put("name", org.getString("name"));
        return info;
    }

    private static String longNumber(DynamicObject org) {
        DynamicObject parent = org.getDynamicObject("parentorg");
        return parent == null ? org.getString("number") : longNumber(parent) + "!" + org.getString("number");
    }

    /**
     * The employee app's preset index service: how many employees (hrpi_employee) hold, in each
     * field a parameter names, one of the parameter's values.
     */
    private static BigDecimal headCount(Map<String, ? extends Collection<?>> params) {
        long count = Store.get().query("hrpi_employee", null).stream().filter(employee -> params.entrySet().stream()
                .allMatch(param -> param.getValue().stream().map(String::valueOf)
                        .anyMatch(value -> value.equals(String.valueOf(QFilter.valueAt(employee, param.getKey()))))))
                .count();
        return BigDecimal.valueOf(count);
    }

    private static void addOrg(long orgId, boolean includeSub, Set<Long> orgs) {
        if (orgs.add(orgId) && includeSub) {
            Store.get().query("haos_adminorghr", new QFilter[]{new QFilter("parentorg", "=", orgId)})
                    .forEach(child -> addOrg((Long) child.getPkValue(), true, orgs));
        }
    }
}
