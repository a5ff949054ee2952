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
}
