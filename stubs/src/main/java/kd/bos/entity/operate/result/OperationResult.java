// Stand-in for the host's kd.bos.entity.operate.result.OperationResult.
package kd.bos.entity.operate.result;

/**
 * Whether an operation succeeded; the stand-in's operations do.
 */
public class OperationResult {
    public boolean isSuccess() {
        return true;
    }
}
