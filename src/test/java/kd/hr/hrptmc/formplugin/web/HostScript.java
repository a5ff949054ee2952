package kd.hr.hrptmc.formplugin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import standin.FormHost;

/**
 * Runs commands through the start, as a user would type them, and gives back what it printed.
 */
public final class HostScript {
    private HostScript() {
    }

    /**
     * Lines are joined with newlines and read as typed input. The stream autoflushes, so
     * everything printed is in the buffer when this returns. IOException is rethrown unchecked so
     * callers need not declare it.
     */
    public static String run(String... lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new FormHost(new PrintStream(out, true, StandardCharsets.UTF_8)).run(new StringReader(String.join("\n", lines)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
