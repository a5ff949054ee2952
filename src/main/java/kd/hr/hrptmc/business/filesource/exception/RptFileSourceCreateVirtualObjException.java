package kd.hr.hrptmc.business.filesource.exception;

/**
 * Thrown when creating the virtual entity of an imported file failed.
 */
public class RptFileSourceCreateVirtualObjException extends Exception {

    /**
     * Creates the exception with a message.
     *
     * @param message what went wrong
     */
    public RptFileSourceCreateVirtualObjException(String message) {
        // getCause stays null; the Throwable form keeps the cause.
        super(message);
    }

    /**
     * Creates the exception from its cause.
     *
     * @param cause the failure
     */
    public RptFileSourceCreateVirtualObjException(Throwable cause) {
        // Throwable sets the message to the cause's toString, or null when the cause is null.
        super(cause);
    }
}
