// Stand-in for the host's kd.bos.logging.LogFactory: loggers that write to standard error.
package kd.bos.logging;

/**
 * Loggers that write warnings and errors to standard error, and info too when the system
 * property standin.log is "info".
 */
public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        boolean info = "info".equals(System.getProperty("standin.log"));
        return new Log() {
            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(String.valueOf(message));
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at < 0) {
                        if (arg instanceof Throwable) {
                            text.append(' ').append(arg);
                        }
                        continue;
                    }
                    text.replace(at, at + 2, String.valueOf(arg));
                }
                System.err.println(level + " " + name + " - " + text);
            }

            @Override
            public void info(String message, Object... args) {
                if (info) {
                    write("INFO", message, args);
                }
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            @Override
            public void error(Throwable throwable) {
                write("ERROR", String.valueOf(throwable));
            }

            @Override
            public boolean isInfoEnabled() {
                return info;
            }
        };
    }
}
