/*
 * Turns MachinePattern's entries into chat text: a title, a material count, a legend of symbols,
 * then one chart per layer. A clickable hint and tooltip lines point at COMMAND. lines() fills a
 * 3D grid from the pattern and prints each layer from v=0 upward as SIZE rows, each row running u
 * from -HALF to HALF. Counts and layout are derived from the pattern on every call, so editing
 * MachinePattern changes the guide without touching this class.
 */
package dev.kian.chronoshift.structure;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_5250;

/**
 * Text descriptions of the machine structure, generated from {@link MachinePattern}.
 *
 * <p>Shown as a layer chart in chat.
 */
public final class BuildGuide {
    /** The command that prints the chart; also what tooltips and hints tell the player to run. */
    public static final String COMMAND = "/chronoshift anleitung";

    private BuildGuide() {
    }

    /** Builds the printable chart, one text per chat line. */
    public static List<class_2561> lines() {
        PartType[][][] grid = grid();
        List<class_2561> out = new ArrayList<>();
        out.add(class_2561.method_43471("guide.chronoshift.title")
                .method_27695(class_124.field_1075, class_124.field_1067));
        out.add(class_2561.method_43471("guide.chronoshift.intro").method_27692(class_124.field_1080));
        out.add(class_2561.method_43471("guide.chronoshift.facing").method_27692(class_124.field_1054));
        out.add(materialLine());
        out.addAll(legendLines());
        out.add(class_2561.method_43471("guide.chronoshift.orientation").method_27692(class_124.field_1080));
        // The outer loop picks the layer (v), the middle loop picks a row along w, and the inner
        // loop runs across the row in u.
        for (int v = 0; v < MachinePattern.SIZE; v++) {
            out.add(layerTitle(v));
            for (int w = 0; w < MachinePattern.SIZE; w++) {
                StringBuilder row = new StringBuilder("  ");
                for (int u = -MachinePattern.HALF; u <= MachinePattern.HALF; u++) {
                    // A space goes only between symbols, so a row is two indent spaces followed by
                    // SIZE symbols and SIZE-1 spaces.
                    if (u > -MachinePattern.HALF) {
                        row.append(' ');
                    }
                    // Adding HALF shifts u from -2..2 into array indices 0..4.
                    row.append(symbol(grid[u + MachinePattern.HALF][v][w]));
                }
                out.add(class_2561.method_43470(row.toString()).method_27692(class_124.field_1068));
            }
        }
        out.add(class_2561.method_43471("guide.chronoshift.finish").method_27692(class_124.field_1060));
        out.add(class_2561.method_43471("guide.chronoshift.fuel").method_27692(class_124.field_1065));
        return out;
    }

    /** A clickable one-line pointer to the full chart. */
    public static class_5250 hint() {
        // The COMMAND text is both inserted into the translated message and attached to the click
        // event, with a separate hover text.
        return class_2561.method_43469("guide.chronoshift.hint", COMMAND)
                .method_27692(class_124.field_1075)
                .method_27694(style -> style
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, COMMAND))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342,
                                class_2561.method_43471("guide.chronoshift.hint_hover"))));
    }

    /** Extra tooltip lines pointing to the guide command. */
    public static void appendItemTooltip(List<class_2561> tooltip) {
        tooltip.add(class_2561.method_43471("guide.chronoshift.tooltip").method_27692(class_124.field_1063));
        tooltip.add(class_2561.method_43469("guide.chronoshift.tooltip_command", COMMAND)
                .method_27692(class_124.field_1062));
    }

    private static class_2561 materialLine() {
        class_5250 line = class_2561.method_43471("guide.chronoshift.materials").method_27692(class_124.field_1065);
        boolean first = true;
        // EnumMap iterates in PartType declaration order, so materials print in that order, the
        // first after a single space and the rest after ", ".
        for (Map.Entry<PartType, Integer> entry : materials().entrySet()) {
            line.method_10852(class_2561.method_43470(first ? " " : ", ").method_27692(class_124.field_1054));
            line.method_10852(class_2561.method_43469("guide.chronoshift.material_entry",
                    entry.getValue(), entry.getKey().getDisplayName())
                    .method_27692(class_124.field_1054));
            first = false;
        }
        return line;
    }

    /** Block counts straight from the pattern, grouped by type (interior and entrance stay empty). */
    private static Map<PartType, Integer> materials() {
        Map<PartType, Integer> counts = new EnumMap<>(PartType.class);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            if (entry.type() == PartType.INTERIOR || entry.type() == PartType.ENTRANCE) {
                continue;
            }
            // merge starts each type at 1 and adds 1 for every further pattern cell of that type.
            counts.merge(entry.type(), 1, Integer::sum);
        }
        return counts;
    }

    private static List<class_2561> legendLines() {
        List<class_2561> out = new ArrayList<>();
        class_5250 line = null;
        int inLine = 0;
        // Three types per line, separated by "  |"; the exhaustive switch in symbol covers eight
        // constants, so the legend prints lines of 3, 3 and 2.
        for (PartType type : PartType.values()) {
            if (line == null) {
                line = class_2561.method_43471("guide.chronoshift.legend").method_27692(class_124.field_1065);
            } else {
                line.method_10852(class_2561.method_43470("  |").method_27692(class_124.field_1063));
            }
            line.method_10852(class_2561.method_43470("  " + symbol(type) + " ").method_27692(class_124.field_1068));
            line.method_10852(type.getDisplayName().method_27661().method_27692(class_124.field_1080));
            if (++inLine == 3) {
                out.add(line);
                line = null;
                inLine = 0;
            }
        }
        // Flushes a final line holding fewer than three types, which would otherwise be lost.
        if (line != null) {
            out.add(line);
        }
        return out;
    }

    /**
     * Layer numbers are 1-based, and only the bottom and top layers get their own translation
     * keys.
     */
    private static class_2561 layerTitle(int v) {
        int number = v + 1;
        if (v == 0) {
            return class_2561.method_43469("guide.chronoshift.layer_floor", number).method_27692(class_124.field_1075);
        }
        if (v == MachinePattern.SIZE - 1) {
            return class_2561.method_43469("guide.chronoshift.layer_ceiling", number).method_27692(class_124.field_1075);
        }
        return class_2561.method_43469("guide.chronoshift.layer", number).method_27692(class_124.field_1075);
    }

    /** The whole structure as [u+2][v][w]; cells not in the pattern stay null. */
    private static PartType[][][] grid() {
        // A cube of SIZE on every axis works because u is shifted by HALF when indexing.
        PartType[][][] grid = new PartType[MachinePattern.SIZE][MachinePattern.SIZE][MachinePattern.SIZE];
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            grid[entry.u() + MachinePattern.HALF][entry.v()][entry.w()] = entry.type();
        }
        return grid;
    }

    private static String symbol(PartType type) {
        // Grid cells the pattern never assigned are null and print as "?".
        if (type == null) {
            return "?";
        }
        // The switch has no default, so adding a PartType constant stops compilation until it is
        // given a symbol here.
        return switch (type) {
            case FRAME -> "Q";
            case PILLAR -> "P";
            case CONDUIT -> "L";
            case TANK -> "T";
            case STABILIZER -> "S";
            case CORE -> "X";
            case INTERIOR -> "-";
            case ENTRANCE -> "E";
        };
    }
}
