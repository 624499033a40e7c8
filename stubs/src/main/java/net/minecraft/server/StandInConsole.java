// Stand-in for Minecraft 1.21.1: the typed lines of the dedicated server's console, and the hands of
// stand-in players (what a game client sends for its player).
package net.minecraft.server;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_9062;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A plain line is a console command ({@code stop}, {@code chronoshift anleitung}). A line
 * {@code @Name action ...} acts for the stand-in player Name:
 * {@code join}, {@code leave}, {@code hold <item> [count]}, {@code place x y z}, {@code break x y z},
 * {@code use x y z} (right-click with the held item), {@code goto x y z} (walk there) and {@code /<command>}.
 */
public final class StandInConsole {

    private static final Logger LOGGER = LoggerFactory.getLogger("Console");

    private StandInConsole() {
    }

    public static void handle(MinecraftServer server, String line) {
        try {
            if (!line.startsWith("@")) {
                // stop bypasses the command dispatcher here, unlike Minecraft, where it is a
                // registered command, so mods hooking commands never see it.
                if (line.equals("stop")) {
                    server.method_3747(false);
                } else {
                    server.method_3734().method_44252(class_2168.console(server), line);
                }
                return;
            }
            String[] words = line.substring(1).split(" ", 2);
            String name = words[0];
            String action = words.length > 1 ? words[1].trim() : "";
            if (action.equals("join")) {
                server.method_3760().loginStandIn(name);
                return;
            }
            class_3222 player = server.method_3760().method_14566(name);
            if (player == null) {
                LOGGER.warn("Spieler {} ist nicht angemeldet", name);
            } else if (action.startsWith("/")) {
                server.method_3734().method_44252(player.method_5671(), action);
            } else {
                act(player, action.split(" +"));
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Zeile nicht ausfuehrbar: {} ({})", line, e.toString());
        }
    }

    private static void act(class_3222 player, String[] words) {
        class_3218 world = player.method_51469();
        class_1799 held = player.getStackInHand(class_1268.field_5808);
        switch (words[0]) {
            case "leave" -> player.field_13995.method_3760().logoutStandIn(player);
            case "hold" -> {
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(words[1]));
                player.method_6122(class_1268.field_5808, new class_1799(item, words.length > 2 ? Integer.parseInt(words[2]) : 1));
            }
            case "place" -> {
                if (!(held.method_7909() instanceof class_1747 blockItem)) {
                    LOGGER.warn("{} haelt keinen Block", player.method_5477().getString());
                    return;
                }
                class_2338 pos = pos(words);
                class_1750 context = new class_1750(world, player, class_1268.field_5808, held, hit(pos));
                class_2680 state = blockItem.getBlock().method_9605(context);
                if (state != null && world.method_8320(pos).method_45474() && world.method_8652(pos, state, 3)) {
                    if (!player.method_31549().field_7477) {
                        held.method_7934(1);
                    }
                }
            }
            case "break" -> world.method_8652(pos(words), class_2246.field_10124.method_9564(), 3);
            case "goto" -> player.method_5859(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "use" -> {
                class_2338 pos = pos(words);
                class_3965 hit = hit(pos);
                class_2680 state = world.method_8320(pos);
                class_9062 result = state.onUseWithItem(held, world, player, class_1268.field_5808, hit);
                // Flint and steel lights fire on the block's top when the block itself takes no use.
                if (result == class_9062.field_47731 && state.method_55781(world, player, hit) == class_1269.PASS
                        && held.method_31574(class_1802.FLINT_AND_STEEL)
                        && world.method_8320(pos.method_10084()).method_26215()) {
                    world.method_8652(pos.method_10084(), class_2246.field_10036.method_9564(), 11);
                }
            }
            default -> LOGGER.warn("Unbekannte Handlung: {}", words[0]);
        }
    }

    private static class_2338 pos(String[] words) {
        return new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static class_3965 hit(class_2338 pos) {
        return new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5),
                class_2350.field_11036, pos, false);
    }
}
