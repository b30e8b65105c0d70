/*
 * Starts StoreServer with the running JDK's java launcher in source-file mode, sends its output to
 * a temp log and waits for its ready line. Tests read the log for printed codes and call stop in a
 * finally, so the ports are freed for the next test.
 */
package com.solvator.solvator;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The store stand-in, stubs/StoreServer.java, run in its own JVM as the README starts it. */
class StandIn {
    private final Process process;
    private final Path output;

    StandIn(String dataFile) throws Exception {
        output = Files.createTempFile("stand-in", ".log");
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=UTF-8", "stubs/StoreServer.java", dataFile).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        // Polls every 100 ms for up to 30 seconds, stopping early if the process exits.
        for (int i = 0; i < 300 && process.isAlive() && !log().contains("listening"); i++) Thread.sleep(100);
        // The log is the failure message, so a startup error shows in the test report.
        assertTrue(log(), log().contains("listening"));
    }

    String log() throws Exception {
        return Files.readString(output);
    }

    /** The last code the stand-in printed in place of the SMS to phone. */
    String printedCode(String phone) throws Exception {
        Matcher m = Pattern.compile("SMS to " + phone + ": verification code (\\d+)").matcher(log());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
