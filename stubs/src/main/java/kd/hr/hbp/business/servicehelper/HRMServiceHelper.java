// Stand-in for the HR base layer's kd.hr.hbp.business.servicehelper.HRMServiceHelper.
package kd.hr.hbp.business.servicehelper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import standin.Store;

/**
 * Calls a service of another HR app by app, service and method name. The stand-in serves the HR
 * permission service's admin-org permission and data rules from the host's records (hrcs_orgperm,
 * hrcs_datarule), and the employee app's preset index service (a head count) from its employees.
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
