// Stand-in for the host's kd.bos.entity.operate.result.OperationResult.
package kd.bos.entity.operate.result;

/**
 * Whether an operation succeeded, and its message.
 */
public class OperationResult {
    private boolean success = true;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
