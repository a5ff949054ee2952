// Stand-in for the host's kd.bos.service.ServiceFactory: the platform's services by interface.
package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.log.api.ILogService;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Hands out the services the project calls: the code rule service numbers an entity's bills
 * with its id, the day and a running count; the log service keeps the operation log
 * (bos_operationlog) in the store.
 */
public final class ServiceFactory {
    private static final Map<String, AtomicInteger> COUNTS = new ConcurrentHashMap<>();
    private static final ICodeRuleService CODE_RULE = (entityNumber, bill, orgId) -> entityNumber.toUpperCase()
            + "-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-"
            + String.format("%04d", COUNTS.computeIfAbsent(entityNumber, key -> new AtomicInteger()).incrementAndGet());

    private static final ILogService LOG = info -> {
        DynamicObject line = (DynamicObject) EntityMetadataCache.getDataEntityType("bos_operationlog").createInstance();
        line.set("bizappid", info.getBizAppID());
        line.set("bizobjid", info.getBizObjID());
        line.set("opkey", info.getOpKey());
        line.set("opname", info.getOpName());
        line.set("opdescription", info.getOpDescription());
        line.set("user", RequestContext.get().getCurrUserId());
        line.set("optime", new Date());
        SaveServiceHelper.save(line.getDataEntityType(), new DynamicObject[]{line});
    };

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == ICodeRuleService.class) {
            return (T) CODE_RULE;
        }
        if (type == ILogService.class) {
            return (T) LOG;
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
