// Stand-in for the host's kd.bos.exception.BosErrorCode.
package kd.bos.exception;

/**
 * The platform's own error codes.
 */
public final class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "%s");
    public static final ErrorCode reportHeadEmpty = new ErrorCode("bos.reportHeadEmpty", "report head is empty");

    private BosErrorCode() {
    }
}
