// Stand-in for the host's kd.bos.context.RequestContext: who is making the request.
package kd.bos.context;

import standin.Store;

/**
 * The current request's user and org: the first user and org of the host's records.
 */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return (Long) Store.get().query("bos_user", null).get(0).getPkValue();
    }

    public long getOrgId() {
        return (Long) Store.get().query("bos_org", null).get(0).getPkValue();
    }
}
