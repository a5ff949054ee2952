package kd.hr.hrptmc.business.filesource.exception;

/**
 * Thrown when inserting the rows of an imported file failed.
 */
public class RptFileSourceInsertDataException extends Exception {

    /**
     * Creates the exception with a message.
     *
     * @param message what went wrong
     */
    public RptFileSourceInsertDataException(String message) {
        // getCause stays null; the Throwable form keeps the cause.
        super(message);
    }

    /**
     * Creates the exception from its cause.
     *
     * @param cause the failure
     */
    public RptFileSourceInsertDataException(Throwable cause) {
        // Throwable sets the message to the cause's toString, or null when the cause is null.
        super(cause);
    }
}
