// Stand-in for the host's kd.bos.context.RequestContext: who is making the request.
package kd.bos.context;

import kd.bos.lang.Lang;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/**
 * The current request: made by the host's first user (bos_user) in its first org (bos_org), with
 * a trace id of its own.
 */
public class RequestContext {
    private static volatile RequestContext current = new RequestContext();

    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public String getTraceId() {
        return traceId;
    }

    public long getCurrUserId() {
        return firstId("bos_user");
    }

    public long getOrgId() {
        return firstId("bos_org");
    }

    /**
     * The current user's id as text.
     */
    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    /**
     * The current user's name; empty when no user is kept.
     */
    public String getUserName() {
        DynamicObject user = Store.get().find("bos_user", getCurrUserId());
        return user == null ? "" : user.getString("name");
    }

    private static long firstId(String entityId) {
        List<DynamicObject> records = Store.get().query(entityId, null);
        return records.isEmpty() ? 0L : records.get(0).getLong("id");
    }

    /**
     * The current user's language.
     */
    public Lang getLang() {
        return Lang.get();
    }
}
