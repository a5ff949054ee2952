// Stand-in for the host's kd.bos.log.api.ILogService: writes the operation log.
package kd.bos.log.api;

/**
 * Adds a line to the operation log.
 */
public interface ILogService {
    void addLog(OpLogAppInfo info);
}
