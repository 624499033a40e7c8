/*
 * Runs each mod self-test in its own JVM with the agent and test class path, then checks the log
 * for the self-test's pass line. The run helper sets the chosen environment variable to "1" and
 * sends all output to log.txt in the temporary directory. It waits up to ten minutes, writes a
 * thread dump into the log if the process is still running, and fails when the process did not
 * stop.
 */
package dev.kian.chronoshift;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Starts the stand-in server (or client) once per self-test, with its variable set, and wants the
 * self-test's verdict in the log.
 */
class SelfTestRunnerTest {

    /**
     * With the default per-method lifecycle, every invocation gets a fresh directory, so one
     * case's log.txt never carries over to the next.
     */
    @TempDir
    Path runDir;

    /**
     * The second column holds extra program arguments, split at spaces. An empty value adds
     * nothing, and the multiplayer case adds "--players" and "Alpha,Beta".
     */
    @ParameterizedTest
    @CsvSource({
            "CHRONOSHIFT_JOURNALTEST, ''",
            "CHRONOSHIFT_LOADTEST, ''",
            "CHRONOSHIFT_SELFTEST, ''",
            "CHRONOSHIFT_TIMELINETEST, ''",
            "CHRONOSHIFT_CONTENTTEST, ''",
            "CHRONOSHIFT_PETTEST, ''",
            "CHRONOSHIFT_MACHINETEST, ''",
            "CHRONOSHIFT_TELEPORTTEST, ''",
            "CHRONOSHIFT_FUELTEST, ''",
            "CHRONOSHIFT_MULTIPLAYERTEST, '--players Alpha,Beta'",
    })
    void selfTestPasses(String variable, String arguments) throws Exception {
        String log = run(variable, "", "net.minecraft.server.Main", arguments);
        assertTrue(log.contains("=== ERGEBNIS: BESTANDEN ==="), log);
    }

    @Test
    void guiTestBuildsEveryStage() throws Exception {
        // The "=client" suffix turns the agent flag into "-javaagent:<path>=client", which passes
        // the option string "client" to the agent.
        String log = run("CHRONOSHIFT_GUITEST", "=client", "net.minecraft.client.main.Main", "--world chronoshift_guitest");
        assertTrue(log.contains("[GUITEST] === Fertig."), log);
        assertFalse(log.contains("Keine Schaltflaeche"), log);
    }

    private String run(String variable, String agentArgument, String mainClass, String arguments) throws Exception {
        // The surefire.test.class.path property is preferred, and java.class.path is the fallback
        // when the test runs outside surefire.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("chronoshift.agent") + agentArgument,
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                mainClass, "--run", runDir.toString()));
        if (!arguments.isEmpty()) {
            command.addAll(List.of(arguments.split(" ")));
        }
        Path logFile = runDir.resolve("log.txt");
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(logFile.toFile());
        builder.environment().put(variable, "1");
        Process process = builder.start();
        // waitFor with a timeout returns false if the process is still running after ten minutes.
        boolean stopped = process.waitFor(10, TimeUnit.MINUTES);
        if (!stopped) {
            // The threads of a hung run go into its log before it is ended.
            new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jcmd").toString(),
                    String.valueOf(process.pid()), "Thread.print")
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(logFile.toFile())).start().waitFor();
        }
        // The process is destroyed in both cases, so a run that timed out does not outlive the
        // test.
        process.destroyForcibly();
        String log = Files.readString(logFile);
        // The log is read first, so the failure message for a hung run carries both its output and
        // its thread dump.
        assertTrue(stopped, "Hat nicht angehalten:\n" + log);
        return log;
    }
}
