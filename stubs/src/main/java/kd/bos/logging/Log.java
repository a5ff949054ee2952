// Stand-in for the host's kd.bos.logging.Log.
package kd.bos.logging;

/**
 * A logger; messages use {} placeholders.
 */
public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable throwable);

    boolean isInfoEnabled();
}
