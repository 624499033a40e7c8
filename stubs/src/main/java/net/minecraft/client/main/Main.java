// Stand-in for Minecraft 1.21.1: client/main/Main, the client start. No window: the client's
// screens are worked by typed lines on standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.MixinAgent;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.server.StandInConsole;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {

    private static final Logger LOGGER = LoggerFactory.getLogger("Console");
    /** Named keys (the GLFW constants are read at compile time: the GLFW class needs native code). */
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("enter", GLFW.GLFW_KEY_ENTER),
            Map.entry("kp_enter", GLFW.GLFW_KEY_KP_ENTER), Map.entry("escape", GLFW.GLFW_KEY_ESCAPE),
            Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE), Map.entry("delete", GLFW.GLFW_KEY_DELETE),
            Map.entry("tab", GLFW.GLFW_KEY_TAB), Map.entry("space", GLFW.GLFW_KEY_SPACE),
            Map.entry("left", GLFW.GLFW_KEY_LEFT), Map.entry("right", GLFW.GLFW_KEY_RIGHT),
            Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("down", GLFW.GLFW_KEY_DOWN),
            Map.entry("home", GLFW.GLFW_KEY_HOME), Map.entry("end", GLFW.GLFW_KEY_END));

    private Main() {
    }

    /**
     * Options: --run DIR (default run), --name PLAYER (default Player), --players A,B (stand-in players
     * joining with the client), --world NAME (the world run/saves/NAME, created if missing; default
     * world), --title (stay on the title screen instead).
     */
    public static void main(String[] args) {
        if (MixinAgent.side != EnvType.CLIENT) {
            throw new IllegalStateException("Der Client braucht den Agenten mit dem Argument client: "
                    + "-javaagent:stubs/target/chronoshift-stubs.jar=client");
        }
        Path runDir = Path.of("run");
        String name = "Player";
        // Joins a world by default; the game's client opens the title screen unless given a
        // quick-play option.
        String world = "world";
        List<String> players = new ArrayList<>();
        // These options differ from the game's client, which takes --username, --gameDir and
        // --quickPlaySingleplayer through jopt-simple.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--title")) {
                world = null;
                continue;
            }
            if (i + 1 >= args.length) {
                throw new IllegalArgumentException("Option ohne Wert: " + args[i]);
            }
            String value = args[++i];
            switch (args[i - 1]) {
                case "--run" -> runDir = Path.of(value);
                case "--name" -> name = value;
                case "--world" -> world = value;
                case "--players" -> players.addAll(List.of(value.split(",")));
                // Unknown options throw here; the game's client ignores unrecognised ones.
                default -> throw new IllegalArgumentException("Unbekannte Option: " + args[i - 1]);
            }
        }
        players.replaceAll(String::trim);
        class_310 client = new class_310(runDir, name, players);
        if (world != null) {
            client.startIntegratedServer(world);
        }
        Thread console = new Thread(() -> readConsole(client), "Client console handler");
        console.setDaemon(true);
        console.start();
        client.run();
    }

    private static void readConsole(class_310 client) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String typed = line.trim();
                if (!typed.isEmpty()) {
                    client.execute(() -> handle(client, typed));
                }
            }
        } catch (IOException e) {
            LOGGER.error("Konsole konnte nicht gelesen werden", e);
        }
    }

    /**
     * The client's hands on its screen: {@code click <label>}, {@code type <text>} (into the focused
     * text field, else the first), {@code key <name|code> [times]} (enter, escape, backspace, tab, a
     * letter, ...), {@code scroll <amount>} (positive is up), {@code screen} (shows the open
     * screen), {@code respawn}; {@code /command} runs as the client's player; {@code stop} stops client
     * and server; every other line goes to the server console (see StandInConsole).
     */
    static void handle(class_310 client, String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        class_437 screen = client.field_1755;
        try {
            switch (words[0]) {
                case "click" -> {
                    if (screen == null || !screen.clickButton(rest)) {
                        LOGGER.warn("Keine Schaltflaeche \"{}\" auf dem Bildschirm", rest);
                    }
                }
                case "type" -> {
                    if (screen == null || !focusTextField(screen)) {
                        LOGGER.warn("Kein Textfeld auf dem Bildschirm");
                    } else {
                        screen.typeText(rest);
                    }
                }
                case "key" -> {
                    String[] key = rest.split(" +");
                    int times = key.length > 1 ? Integer.parseInt(key[1]) : 1;
                    int code = keyCode(key[0]);
                    for (int i = 0; i < times && client.field_1755 != null; i++) {
                        client.field_1755.pressKey(code);
                    }
                }
                case "scroll" -> {
                    if (screen != null) {
                        screen.scroll(Double.parseDouble(rest));
                    }
                }
                case "screen" -> showScreen(client);
                case "respawn" -> {
                    if (client.getNetworkHandler() != null) {
                        client.getNetworkHandler().sendRespawn();
                    }
                }
                case "stop" -> client.method_1592();
                default -> {
                    if (client.getServer() == null) {
                        LOGGER.warn("Keine Welt geladen: {}", line);
                    } else if (line.startsWith("/")) {
                        StandInConsole.handle(client.getServer(), "@" + client.field_1724.getNameString() + " " + line);
                    } else {
                        StandInConsole.handle(client.getServer(), line);
                    }
                }
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Zeile nicht ausfuehrbar: {} ({})", line, e.toString());
        }
    }

    /** True when a text field has the focus, giving it to the first one if none has. */
    private static boolean focusTextField(class_437 screen) {
        if (screen.getFocusedChild() instanceof class_342) {
            return true;
        }
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_342 field && field.visible) {
                screen.setFocusedChild(field);
                return true;
            }
        }
        return false;
    }

    /** A GLFW key code by its name (a letter, a digit, or one of KEYS) or as a number. */
    private static int keyCode(String name) {
        String key = name.toLowerCase();
        if (key.matches("\\d{2,}")) {
            return Integer.parseInt(key);
        }
        if (key.matches("[a-z0-9]")) {
            // GLFW_KEY_A..Z and GLFW_KEY_0..9 are the ASCII codes of the upper-case character.
            return Character.toUpperCase(key.charAt(0));
        }
        Integer code = KEYS.get(key);
        if (code == null) {
            throw new IllegalArgumentException("Unbekannte Taste: " + name + " (bekannt: " + KEYS.keySet() + ")");
        }
        return code;
    }

    private static void showScreen(class_310 client) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            LOGGER.info("Kein Bildschirm offen");
            return;
        }
        LOGGER.info("Bildschirm: {} ({})", screen.getTitle().getString(), screen.getClass().getSimpleName());
        for (String text : client.field_1773.getLastTexts()) {
            LOGGER.info("  text: {}", text);
        }
        for (String widget : screen.describeWidgets()) {
            LOGGER.info("  {}", widget);
        }
    }
}
