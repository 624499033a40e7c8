package dev.kian.chronoshift;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Starts the stand-in server once per self-test, with its variable set, and wants the verdict
 * {@code === ERGEBNIS: BESTANDEN ===} in the log.
 */
class SelfTestRunnerTest {

    @ParameterizedTest
    @CsvSource({
            "CHRONOSHIFT_JOURNALTEST, ''",
    })
    void selfTestPasses(String variable, String players, @TempDir Path runDir) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("chronoshift.agent"),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "net.minecraft.server.Main", "--run", runDir.toString()));
        if (!players.isEmpty()) {
            command.add("--players");
            command.add(players);
        }
        Path logFile = runDir.resolve("server.log");
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(logFile.toFile());
        builder.environment().put(variable, "1");
        Process process = builder.start();
        boolean stopped = process.waitFor(10, TimeUnit.MINUTES);
        process.destroyForcibly();
        String log = Files.readString(logFile);
        assertTrue(stopped, "Server hat nicht angehalten:\n" + log);
        assertTrue(log.contains("=== ERGEBNIS: BESTANDEN ==="), log);
    }
}
