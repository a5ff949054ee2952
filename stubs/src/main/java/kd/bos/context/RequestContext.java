// Stand-in for the host's kd.bos.context.RequestContext: who is making the request.
package kd.bos.context;

import standin.Store;

/**
 * The current request.
 */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    /**
     * The current user: the first user of the host's records.
     */
    public long getCurrUserId() {
        return (Long) Store.get().query("bos_user", null).get(0).getPkValue();
    }
}
