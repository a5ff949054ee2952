// Stand-in for the host's kd.bos.context.RequestContext: who is making the request.
package kd.bos.context;

/**
 * The current request.
 */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }
}
