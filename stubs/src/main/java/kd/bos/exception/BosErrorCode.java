// Stand-in for the host's kd.bos.exception.BosErrorCode.
package kd.bos.exception;

/**
 * The platform's own error codes.
 */
public final class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "%s");

    private BosErrorCode() {
    }
}
