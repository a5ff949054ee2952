// Stand-in for the host's kd.bos.service.ServiceFactory: the platform's services by interface.
package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.coderule.api.ICodeRuleService;

/**
 * Hands out the services the project calls: the code rule service numbers an entity's bills
 * with its id, the day and a running count.
 */
public final class ServiceFactory {
    private static final Map<String, AtomicInteger> COUNTS = new ConcurrentHashMap<>();
    private static final ICodeRuleService CODE_RULE = (entityNumber, bill, orgId) -> entityNumber.toUpperCase()
            + "-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-"
            + String.format("%04d", COUNTS.computeIfAbsent(entityNumber, key -> new AtomicInteger()).incrementAndGet());

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == ICodeRuleService.class) {
            return (T) CODE_RULE;
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
