// Stand-in for the host's kd.bos.context.RequestContext: who is making the request.
package kd.bos.context;

import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * The current request: the user (the host records' user of the number in the system property
 * standin.user, else "admin") and the trace id of the request.
 */
public class RequestContext {
    private static volatile RequestContext current = new RequestContext();

    private long currUserId;
    private String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        if (currUserId == 0L) {
            DynamicObject user = Store.get().query("bos_user",
                    new QFilter[]{new QFilter("number", "=", System.getProperty("standin.user", "admin"))})
                    .stream().findFirst().orElse(null);
            currUserId = user == null ? 0L : user.getLong("id");
        }
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
