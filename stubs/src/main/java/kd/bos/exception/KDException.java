// Stand-in for the host's kd.bos.exception.KDException.
package kd.bos.exception;

/**
 * A platform failure with a message for the user.
 */
public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause) {
        super(cause);
    }

    public KDException(ErrorCode code, Object... args) {
        this(null, code, args);
    }

    /**
     * The error code's message, filled with the arguments.
     */
    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(args.length == 0 ? code.getMessage() : String.format(code.getMessage(), args), cause);
    }
}
