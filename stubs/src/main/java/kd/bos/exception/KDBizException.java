// Stand-in for the host's kd.bos.exception.KDBizException.
package kd.bos.exception;

/**
 * A business rule failure whose message is shown to the user.
 */
public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(Throwable cause, ErrorCode code, Object... args) {
        super(cause, code, args);
    }
}
