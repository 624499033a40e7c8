/*
 * Draws the time machine panel and switches it among four views: the time list, coordinate entry,
 * a fuel warning and timeline renaming. Each change of view re-runs init, which first sizes the
 * panel for the current view and then adds only that view's widgets. All content comes from the
 * handler's open data. Actions that cost fuel pass through guard, which either runs them at once
 * or parks them behind the warning. Row clicks reach the server as menu button clicks, while jumps
 * and rename or keep settings go out as their own payloads. A countdown started when the screen
 * opens disables rows and jumps until cooldown ends.
 */
package dev.kian.chronoshift.client.screen;

import dev.kian.chronoshift.network.TeleportRequestPayload;
import dev.kian.chronoshift.network.TimelineSettingsPayload;
import dev.kian.chronoshift.screen.TimeMachineOpenData;
import dev.kian.chronoshift.screen.TimeMachineScreenHandler;
import dev.kian.chronoshift.snapshot.SnapshotEntry;
import dev.kian.chronoshift.timeline.TimelineRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_465;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_7919;
import org.lwjgl.glfw.GLFW;

/**
 * Client screen of the time machine: a scrollable list of snapshots and timelines, an optional tab for teleporting to
 * coordinates, a rename view for timelines and a confirmation prompt when fuel is short.
 */
@Environment(EnvType.CLIENT)
public class TimeMachineScreen extends class_465<TimeMachineScreenHandler> {
    /**
     * Panel width. Tabs, rows, fields and the fuel bar all keep a 9-pixel inner margin on each
     * side, which leaves 200 usable pixels.
     */
    private static final int PANEL_WIDTH = 218;

    /**
     * Vertical pitch of one list row: a 20-pixel button plus 2 pixels of spacing.
     */
    private static final int ROW_HEIGHT = 22;

    /**
     * Space above the content, holding the title, tabs and fuel bar; list rows begin 6 pixels
     * above its end.
     */
    private static final int HEADER_HEIGHT = 66;

    // Top of the fuel bar, relative to the panel.
    private static final int FUEL_BAR_Y = 46;

    private static final int FUEL_BAR_HEIGHT = 10;

    /**
     * Space below the list rows for the timeline count footer.
     */
    private static final int FOOTER_HEIGHT = 26;

    /**
     * Height of the place view's content below the header, giving a 178-pixel panel.
     */
    private static final int PLACE_HEIGHT = 112;

    // Fixed rows of the place tab, measured from the header.
    private static final int PLACE_STATUS_Y = 62;

    private static final int PLACE_WARNING_Y = 84;

    /**
     * Width kept free left of each coordinate field for its X, Y or Z letter.
     */
    private static final int FIELD_LABEL_WIDTH = 9;

    private static final int FIELD_WIDTH = 55;

    private static final int FIELD_GAP = 4;

    // Line height of the vanilla font.
    private static final int LINE_HEIGHT = 10;

    private static final int BUTTON_ROW_HEIGHT = 26;

    private static final int RENAME_BUTTON_WIDTH = 32;

    /**
     * Kept free above and below the panel when fitting list rows to the screen height.
     */
    private static final int SCREEN_MARGIN = 20;

    private static final int TAB_HEIGHT = 16;

    private static final int TAB_TOP = 24;

    /**
     * ARGB colours; the top byte is alpha, so F0 makes the background slightly translucent and the
     * 40 and 50 values are faint overlays.
     */
    private static final int COLOR_BACKGROUND = 0xF00E1420;

    private static final int COLOR_BORDER = 0xFF3FB6C8;

    private static final int COLOR_FOOTER = 0xFF7A8896;

    private static final int COLOR_SCROLLBAR = 0xFF3FB6C8;

    private static final int COLOR_SCROLLBAR_TRACK = 0x40FFFFFF;

    private static final int COLOR_FUEL_FULL = 0xFFE8701A;

    private static final int COLOR_FUEL_EMPTY = 0x50000000;

    private static final int COLOR_FUEL_FRAME = 0xFF6A5040;

    private static final int COLOR_WARNING = 0xFFFF5555;

    /**
     * TIME lists entries, PLACE takes coordinates, CONFIRM is the fuel warning and RENAME edits
     * one timeline; tabs appear only in TIME and PLACE.
     */
    @Environment(EnvType.CLIENT)
    private enum Mode {
        TIME, PLACE, CONFIRM, RENAME
    }

    /**
     * Current view; every change is followed by a re-init so the widgets and panel height match
     * it.
     */
    private Mode mode = Mode.TIME;

    /**
     * View to return to when the fuel warning is cancelled.
     */
    private Mode modeBeforeConfirm = Mode.TIME;

    /**
     * Action held back by guard until the player confirms; null when nothing is waiting.
     */
    private Runnable pendingAction;

    /**
     * Rows that fit on screen, computed in init; at least 1 and at most the entry count.
     */
    private int visibleRows = 1;

    // First timeline row on screen; clamped whenever the panel is rebuilt.
    private int scrollOffset;

    /**
     * Every row and rename button currently added, so rebuildRows can remove them before adding
     * the next set.
     */
    private final List<class_4185> rowButtons = new ArrayList<>();

    /**
     * Built only in the place view and null before that, which is why key handling checks them.
     */
    private class_342 fieldX;

    private class_342 fieldY;

    private class_342 fieldZ;

    /**
     * Its active flag is the one gate for jumps: updatePlaceStatus sets it and the Enter key reads
     * it.
     */
    private class_4185 jumpButton;

    /**
     * Set when the rename view is built and cleared when it is left.
     */
    private class_342 nameField;

    /**
     * Timeline being renamed; set by openRename before the re-init that builds the rename view,
     * cleared on leaving.
     */
    private SnapshotEntry renameTarget;

    // Null when keeping is not offered.
    private class_4286 keepBox;

    /**
     * Last message from updatePlaceStatus, drawn in the place view; starts empty.
     */
    private class_2561 placeStatus = class_2561.method_43473();

    /**
     * Start of the local countdown; the handler's cooldown is treated as the seconds still
     * remaining at this moment.
     */
    private final long openedAt = System.currentTimeMillis();

    /**
     * Cooling state seen at the last init or tick, so tick reacts only to changes.
     */
    private boolean wasCooling;

    public TimeMachineScreen(TimeMachineScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // Used as the panel width when drawing the background and the scrollbar; the height is set
        // per view in init.
        field_2792 = PANEL_WIDTH;
        field_25270 = -10000; // no player inventory — keep the hidden title off-screen
    }

    // Cooldown seconds as of opening, counted down locally since then; never below zero.
    private int cooldownNow() {
        // Example: 30 seconds at opening and 12.7 seconds gone give an elapsed 12, because of
        // integer division, and 18 remaining. Once 30 seconds have passed the result stays at 0.
        int atOpen = field_2797.data().cooldown();
        if (atOpen <= 0) {
            return 0;
        }
        long elapsed = (System.currentTimeMillis() - openedAt) / 1000L;
        return (int) Math.max(0, atOpen - elapsed);
    }

    private boolean cooling() {
        return cooldownNow() > 0;
    }

    @Override
    protected void method_37432() {
        super.method_37432();
        // Computed once per tick so both checks below see the same value.
        boolean cooling = cooling();
        // Refresh the place status while cooling and once when cooling ends.
        if (mode == Mode.PLACE && (cooling || cooling != wasCooling)) {
            updatePlaceStatus();
        }
        if (cooling == wasCooling) {
            return;
        }
        // Recording the new state here means the rows are rebuilt once when cooling starts or
        // ends, not on every tick.
        wasCooling = cooling;
        if (mode == Mode.TIME) {
            rebuildRows(); // swap the row tooltips when cooling starts or ends
        }
    }

    @Override
    protected void method_25426() {
        // The panel height must be set before the parent init, which positions the panel from it.
        // In each view it is the header plus that view's own content.
        if (mode == Mode.CONFIRM) {
            field_2779 = HEADER_HEIGHT + confirmHeight();
        } else if (mode == Mode.RENAME) {
            field_2779 = HEADER_HEIGHT + renameHeight();
        } else if (mode == Mode.PLACE) {
            field_2779 = HEADER_HEIGHT + PLACE_HEIGHT;
        } else {
            // Example: a 300-pixel-high screen leaves 300 - 40 - 66 - 26 = 168 pixels, or 7 rows.
            // With 10 entries the panel is 66 + 154 + 26 = 246 high. An empty list still reserves
            // one row for the no-snapshots line.
            int entries = Math.max(1, field_2797.data().entries().size());
            int available = field_22790 - SCREEN_MARGIN * 2 - HEADER_HEIGHT - FOOTER_HEIGHT;
            visibleRows = class_3532.method_15340(available / ROW_HEIGHT, 1, entries);
            field_2779 = HEADER_HEIGHT + visibleRows * ROW_HEIGHT + FOOTER_HEIGHT;
        }
        // Widgets are built after this call because their positions add the panel's left and top,
        // field_2776 and field_2800.
        super.method_25426();
        // Resyncs the tick's change detection, since the widgets built below already reflect the
        // current state.
        wasCooling = cooling();
        if (mode == Mode.CONFIRM) {
            buildConfirm();
        } else if (mode == Mode.RENAME) {
            buildRenameTab();
        } else {
            addTabs();
            if (mode == Mode.PLACE) {
                buildPlaceTab();
            } else {
                // Clamped again because a resize can change visibleRows and with it the scroll
                // limit.
                scrollOffset = class_3532.method_15340(scrollOffset, 0, maxScroll());
                rebuildRows();
            }
        }
    }

    private void addTabs() {
        // With teleporting enabled, two 100-pixel tabs share the 200-pixel inner width (x 9 to 109
        // and 109 to 209); otherwise the time tab alone fills it.
        int tabWidth = field_2797.data().teleportEnabled() ? 100 : 200;
        method_37063(class_4185.method_46430(tabLabel("gui.chronoshift.tab_time", mode == Mode.TIME), b -> switchTo(Mode.TIME))
                                     .method_46434(field_2776 + 9, field_2800 + TAB_TOP, tabWidth, TAB_HEIGHT).method_46431());
        if (!field_2797.data().teleportEnabled()) {
            return;
        }
        method_37063(class_4185.method_46430(tabLabel("gui.chronoshift.tab_place", mode == Mode.PLACE), b -> switchTo(Mode.PLACE))
                                     .method_46434(field_2776 + 9 + tabWidth, field_2800 + TAB_TOP, tabWidth, TAB_HEIGHT).method_46431());
    }

    private class_2561 tabLabel(String key, boolean active) {
        // The active tab's label gets aqua plus a second format and inactive tabs get a single
        // other colour, so the current view stands out.
        return active ? class_2561.method_43471(key).method_27695(class_124.field_1075, class_124.field_1067)
                      : class_2561.method_43471(key).method_27692(class_124.field_1080);
    }

    private void switchTo(Mode target) {
        // Clicking the tab of the current view does not re-run init.
        if (mode == target) {
            return;
        }
        mode = target;
        // The re-init replaces every widget with those of the new view.
        method_41843();
    }

    /**
     * Runs the action at once when fuel suffices; otherwise shows the fuel warning and runs it only after the player
     * confirms.
     */
    private void guard(Runnable action) {
        // When fuel suffices the action runs at once and the view does not change.
        if (field_2797.data().fuel().sufficient()) {
            action.run();
            return;
        }
        pendingAction = action;
        // The previous view is saved before switching, so Cancel or Escape can return to it.
        modeBeforeConfirm = mode;
        mode = Mode.CONFIRM;
        method_41843();
    }

    private int confirmHeight() {
        // The height follows the wrapped text, so longer translations grow the panel instead of
        // overlapping the buttons.
        int lines = wrappedLines(class_2561.method_43471("gui.chronoshift.fuel_warning_body"))
                    + wrappedLines(class_2561.method_43471("gui.chronoshift.fuel_warning_hint"));
        // Example: 3 body lines and 1 hint line give 20 + 40 + 4 + 6 + 26 = 96 pixels below the
        // header. The 20 covers the 6-pixel gap and the title line before the body, and the 4 is
        // the gap before the hint.
        return 20 + (lines * LINE_HEIGHT) + 4 + 6 + BUTTON_ROW_HEIGHT;
    }

    private void buildConfirm() {
        // Buttons sit in the bottom 26 pixels of the panel, so they follow the height set in init.
        int buttonY = field_2800 + field_2779 - BUTTON_ROW_HEIGHT;
        // (218 - 22) / 2 = 98, so cancel spans x 9 to 107 and proceed spans 111 to 209, with a
        // 4-pixel gap between them.
        int half = (PANEL_WIDTH - 22) / 2;
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.chronoshift.fuel_cancel").method_27692(class_124.field_1068),
                                        b -> leaveConfirm())
                                     .method_46434(field_2776 + 9, buttonY, half, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.chronoshift.fuel_proceed").method_27692(class_124.field_1061),
                                        b -> confirmed())
                                     .method_46434(field_2776 + 13 + half, buttonY, half, 20)
                                     .method_46436(class_7919.method_47407(class_2561.method_43471("gui.chronoshift.fuel_proceed_tooltip")))
                                     .method_46431());
    }

    private void leaveConfirm() {
        // Dropping the pending action means a later confirm cannot run it.
        pendingAction = null;
        mode = modeBeforeConfirm;
        method_41843();
    }

    private void confirmed() {
        // The action is cleared before it runs, so a second click on proceed does nothing. The
        // view is left as it is.
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }

    private void drawFuelBar(class_332 context) {
        TimeMachineOpenData.FuelStatus fuel = field_2797.data().fuel();
        // A disabled fuel status hides both the bar and its label, including the cooldown
        // countdown.
        if (fuel.disabled()) {
            return;
        }
        int cooldown = cooldownNow();
        // The label shows the cooldown first, then the fuel level, then the empty warning. The
        // level shown is never below 0.
        class_2561 label = cooldown > 0 ? class_2561.method_43469("gui.chronoshift.machine_cooldown", cooldown).method_27692(class_124.field_1075)
                                  : fuel.sufficient()
                                          ? class_2561.method_43469("gui.chronoshift.fuel_level", Math.max(0, fuel.level()), fuel.capacity())
                                                .method_27692(class_124.field_1065)
                                          : class_2561.method_43471("gui.chronoshift.fuel_empty")
                                                .method_27695(class_124.field_1061, class_124.field_1067);
        // Cells share the width left of the label.
        int left = 9;
        int right = PANEL_WIDTH - 9;
        int labelWidth = field_22793.method_27525(label);
        // Leaves a 6-pixel gap between the last cell and the label.
        int barRight = right - labelWidth - 6;
        // A capacity of 0 or less still draws one cell, which also keeps the division below away
        // from zero.
        int cells = Math.max(1, fuel.capacity());
        // Example: capacity 8 and a 40-pixel label give barRight 163 and a step of (163 - 9) / 8 =
        // 19 pixels, each cell filled 17 wide. The step never drops below 4.
        int cellWidth = Math.max(4, (barRight - left) / cells);
        for (int i = 0; i < cells; i++) {
            int cellLeft = left + i * cellWidth;
            int cellRight = cellLeft + cellWidth - 2;
            // Cell i is filled when i is below the fuel level, so level 3 fills the first three
            // cells.
            context.method_25294(cellLeft, FUEL_BAR_Y, cellRight, FUEL_BAR_Y + FUEL_BAR_HEIGHT,
                         i < fuel.level() ? COLOR_FUEL_FULL : COLOR_FUEL_EMPTY);
            // hollow frame, so "empty" cells stay distinguishable from the backdrop
            context.method_49601(cellLeft, FUEL_BAR_Y, cellRight - cellLeft, FUEL_BAR_HEIGHT, COLOR_FUEL_FRAME);
        }
        // Right-aligned against the inner margin, one pixel below the top of the bar.
        context.method_51439(field_22793, label, right - labelWidth, FUEL_BAR_Y + 1, 0xFFFFFF, true);
    }

    private int drawWrapped(class_332 context, class_2561 text, int y, int colour) {
        // Lines wrap at 198 pixels and advance by the line height. The return value is the y just
        // below the last line, so callers can stack text.
        for (class_5481 line : field_22793.method_1728(text, PANEL_WIDTH - 20)) {
            context.method_51430(field_22793, line, 9, y, colour, false);
            y += LINE_HEIGHT;
        }
        return y;
    }

    private int wrappedLines(class_2561 text) {
        // Uses the same wrap width as drawWrapped, so heights computed from it match what is
        // drawn.
        return field_22793.method_1728(text, PANEL_WIDTH - 20).size();
    }

    // Offsets below the header for the rename field and the keep checkbox.
    private static final int RENAME_FIELD_Y = 26;
    /**
     * The checkbox row starts 4 pixels below the 18-pixel name field, which ends at 44.
     */
    private static final int RENAME_CHECK_Y = 48;

    private int renameHeight() {
        // The keep row only takes space when keeping is offered.
        int hint = wrappedLines(class_2561.method_43471("gui.chronoshift.rename_hint"));
        // Example: with keeping offered the hint starts at 48 + 21 = 69, otherwise at 26 + 24 =
        // 50. Two hint lines then give 69 + 20 + 6 + 26 = 121.
        return renameHintY() + hint * LINE_HEIGHT + 6 + BUTTON_ROW_HEIGHT;
    }

    private boolean keptOffered() {
        return !field_2797.data().kept().disabled();
    }

    private int renameHintY() {
        return keptOffered() ? RENAME_CHECK_Y + 21 : RENAME_FIELD_Y + 24;
    }

    /** Name field, keep checkbox and cancel/save buttons for the chosen timeline. */
    private void buildRenameTab() {
        // Offsets below the header plus the panel's top and left give screen coordinates.
        int top = field_2800 + HEADER_HEIGHT + RENAME_FIELD_Y;
        nameField = new class_342(field_22793, field_2776 + 9, top, 200, 18, class_2561.method_43471("gui.chronoshift.rename_field"));
        // Longer names cannot be typed. The current label is prefilled, so saving without edits
        // keeps it.
        nameField.method_1880(TimelineRegistry.MAX_LABEL_LENGTH);
        if (renameTarget != null) {
            nameField.method_1852(renameTarget.label());
        }
        method_37063(nameField);
        // The name field takes focus at once, so typing goes straight into it.
        method_48265(nameField);

        buildKeepCheckbox();

        int buttonY = field_2800 + field_2779 - BUTTON_ROW_HEIGHT;
        int half = (PANEL_WIDTH - 22) / 2;
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.chronoshift.rename_cancel"), b -> leaveRename())
                                     .method_46434(field_2776 + 9, buttonY, half, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.chronoshift.rename_save").method_27692(class_124.field_1075),
                                        b -> submitRename())
                                     .method_46434(field_2776 + 13 + half, buttonY, half, 20).method_46431());
    }

    private void buildKeepCheckbox() {
        // Reset first, so submitRename never reads a box left from an earlier build.
        keepBox = null;
        TimeMachineOpenData.KeptStatus kept = field_2797.data().kept();
        if (kept.disabled() || renameTarget == null) {
            return;
        }
        boolean already = renameTarget.kept();
        // Whether the box may be toggled comes from the kept status, given whether this timeline
        // is already kept. The count and limit go into its label.
        boolean allowed = kept.canKeep(already);
        // Disabled when this timeline may not be kept.
        class_4286 box = class_4286.method_54787(class_2561.method_43469("gui.chronoshift.keep_box", kept.count(), kept.limit()), field_22793)
                                           .method_54789(field_2776 + 9, field_2800 + HEADER_HEIGHT + RENAME_CHECK_Y)
                                           .method_54794(already)
                                           .method_54793(class_7919.method_47407(allowed
                                                   ? class_2561.method_43469("gui.chronoshift.keep_tooltip", kept.limit())
                                                   : class_2561.method_43469("gui.chronoshift.keep_full_tooltip", kept.limit())))
                                           .method_54788();
        // An inactive box still shows the current state, and its tooltip then carries the
        // full-limit text.
        box.field_22763 = allowed;
        keepBox = box;
        method_37063(box);
    }

    private void openRename(SnapshotEntry entry) {
        // The target is set before the re-init, so buildRenameTab can prefill the label and build
        // the checkbox.
        renameTarget = entry;
        mode = Mode.RENAME;
        method_41843();
    }

    private void leaveRename() {
        // References are dropped so that key handling and submitRename treat the rename view as
        // gone.
        renameTarget = null;
        nameField = null;
        keepBox = null;
        mode = Mode.TIME;
        method_41843();
    }

    private void submitRename() {
        SnapshotEntry target = renameTarget;
        // With no target or field there is nothing to send, so it just returns to the list.
        if (target == null || nameField == null) {
            leaveRename();
            return;
        }
        // Without a checkbox the current kept state is sent unchanged.
        boolean keep = keepBox != null ? keepBox.method_20372() : target.kept();
        // The label is trimmed and sent even when empty; labelFor shows a timeline with an empty
        // label by its day and clock.
        ClientPlayNetworking.send(new TimelineSettingsPayload(field_2797.data().corePos(), target.id(),
                nameField.method_1882().trim(), keep));
        renameTarget = null;
        nameField = null;
        keepBox = null;
        // Re-running init swaps the rename widgets for the time list.
        mode = Mode.TIME;
        method_41843();
    }

    private void rebuildRows() {
        // Only buttons from the last build are removed; tabs stay.
        for (class_4185 row : rowButtons) {
            method_37066(row);
        }
        rowButtons.clear();
        List<SnapshotEntry> entries = field_2797.data().entries();
        // Rows start 6 pixels above the end of the header, level with the top of the scrollbar
        // track.
        int buttonY = field_2800 + HEADER_HEIGHT - 6;
        boolean cooling = cooling();
        for (int row = 0; row < visibleRows; row++) {
            // Scroll clamping keeps indices in range; the break matters for an empty list, where
            // one row is reserved but there is no entry.
            int index = scrollOffset + row;
            if (index >= entries.size()) {
                break;
            }
            SnapshotEntry entry = entries.get(index);
            // Existing timelines leave room for their rename button.
            int rowWidth = PANEL_WIDTH - 18 - scrollbarSpace();
            if (entry.existing()) {
                rowWidth -= RENAME_BUTTON_WIDTH + 2;
            }
            // Each button captures its own entry, so a click selects that entry even after
            // scrolling has rebuilt the list.
            class_4185 button = class_4185.method_46430(labelFor(entry), b -> select(entry))
                                              .method_46434(field_2776 + 9, buttonY, rowWidth, 20)
                                              .method_46436(class_7919.method_47407(cooling ? class_2561.method_43471("gui.chronoshift.cooldown_tooltip")
                                                                          : tooltipFor(entry)))
                                              .method_46431();
            button.field_22763 = !cooling; // rows stay disabled while the machine cools down
            method_37063(button);
            rowButtons.add(button);
            if (entry.existing()) {
                // Rename opens directly, without the fuel guard, and stays active while the
                // machine cools.
                class_4185 rename = class_4185.method_46430(class_2561.method_43471("gui.chronoshift.rename_button"), b -> openRename(entry))
                                                  .method_46434(field_2776 + 9 + rowWidth + 2, buttonY, RENAME_BUTTON_WIDTH, 20)
                                                  .method_46436(class_7919.method_47407(class_2561.method_43471("gui.chronoshift.rename_tooltip")))
                                                  .method_46431();
                method_37063(rename);
                rowButtons.add(rename);
            }
            buttonY += ROW_HEIGHT;
        }
    }

    private int maxScroll() {
        // Example: 10 entries and 7 visible rows allow offsets 0 to 3; a list that fits gives 0.
        return Math.max(0, field_2797.data().entries().size() - visibleRows);
    }

    // Rows leave room for the scrollbar when the list scrolls.
    private int scrollbarSpace() {
        return maxScroll() > 0 ? 8 : 0;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Outside the time list, or when every entry fits, scrolling is left to the parent.
        if (mode != Mode.TIME || maxScroll() <= 0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        int previous = scrollOffset;
        // Wheel-up moves toward the top of the list.
        scrollOffset = class_3532.method_15340(scrollOffset - (int) Math.signum(verticalAmount), 0, maxScroll());
        if (previous != scrollOffset) {
            rebuildRows();
        }
        // Returns true even at either end, so the event counts as handled.
        return true;
    }

    private class_2561 labelFor(SnapshotEntry entry) {
        if (entry.existing()) {
            // Occupied timelines show how many players are inside.
            boolean named = !entry.label().isEmpty();
            class_5250 text;
            if (entry.playersInside() > 0) {
                text = named ? class_2561.method_43469("gui.chronoshift.timeline_named_busy", entry.label(), entry.playersInside())
                             : class_2561.method_43469("gui.chronoshift.timeline_busy", entry.day(), entry.clock(), entry.playersInside());
            } else {
                text = named ? class_2561.method_43470(entry.label())
                             : class_2561.method_43469("gui.chronoshift.timeline_entry", entry.day(), entry.clock());
            }
            // Kept timelines show in green, the others in aqua.
            return text.method_27692(entry.kept() ? class_124.field_1060 : class_124.field_1075);
        }
        // Entries that are not timelines: death snapshots show the name from nameOf and the age in
        // their own colour, the others show age, day and clock.
        if (entry.kind().isDeath()) {
            return class_2561.method_43469("gui.chronoshift.snapshot_death", nameOf(entry), entry.ageMinutes())
                       .method_27692(class_124.field_1065);
        }
        return class_2561.method_43469("gui.chronoshift.snapshot_entry", entry.ageMinutes(), entry.day(), entry.clock());
    }

    private class_2561 nameOf(SnapshotEntry entry) {
        // Order of preference: custom name, then the type's translation key, then a literal
        // question mark when both are empty.
        if (!entry.customName().isEmpty()) {
            return class_2561.method_43470(entry.customName());
        }
        return entry.typeKey().isEmpty() ? class_2561.method_43470("?") : class_2561.method_43471(entry.typeKey());
    }

    private class_2561 tooltipFor(SnapshotEntry entry) {
        if (entry.existing()) {
            // A named timeline's label replaces its day and clock, so the tooltip shows them
            // instead.
            if (!entry.label().isEmpty()) {
                return class_2561.method_43469("gui.chronoshift.timeline_named_tooltip", entry.day(), entry.clock(), entry.ageMinutes());
            }
            return class_2561.method_43469("gui.chronoshift.timeline_tooltip", entry.ageMinutes());
        }
        if (entry.kind().isDeath()) {
            return class_2561.method_43469("gui.chronoshift.death_tooltip", nameOf(entry), entry.day(), entry.clock());
        }
        return class_2561.method_43471("gui.chronoshift.entry_tooltip");
    }

    private void select(SnapshotEntry entry) {
        guard(() -> {
            // Without a client or an interaction manager nothing is sent.
            if (field_22787 == null || field_22787.field_1761 == null) {
                return;
            }
            // the entry id goes to the server as a menu button click
            field_22787.field_1761.method_2900(field_2797.field_7763, entry.id());
        });
    }

    /** X/Y/Z entry, with X and Z prefilled from the core. */
    private void buildPlaceTab() {
        class_2338 core = field_2797.data().corePos();
        // The three fields share one row, 4 pixels below the header.
        int top = field_2800 + HEADER_HEIGHT + 4;
        fieldX = new class_342(field_22793, field_2776 + fieldLeft(0), top, FIELD_WIDTH, 18, class_2561.method_43471("gui.chronoshift.field_x"));
        fieldY = new class_342(field_22793, field_2776 + fieldLeft(1), top, FIELD_WIDTH, 18, class_2561.method_43471("gui.chronoshift.field_y"));
        fieldZ = new class_342(field_22793, field_2776 + fieldLeft(2), top, FIELD_WIDTH, 18, class_2561.method_43471("gui.chronoshift.field_z"));
        // Each field takes at most 8 characters and is checked again after every edit.
        for (class_342 field : List.of(fieldX, fieldY, fieldZ)) {
            field.method_1880(8);
            field.method_1863(text -> updatePlaceStatus());
            method_37063(field);
        }
        // Y starts empty, which means no explicit height is requested.
        fieldX.method_1852(String.valueOf(core.method_10263()));
        fieldZ.method_1852(String.valueOf(core.method_10260()));
        jumpButton = class_4185.method_46430(class_2561.method_43471("gui.chronoshift.jump"), b -> requestJump())
                                 .method_46434(field_2776 + 9, field_2800 + HEADER_HEIGHT + 40, 200, 20)
                                 .method_46431();
        method_37063(jumpButton);
        method_48265(fieldX);
        // Run once here so the status and the jump button are right before the first edit.
        updatePlaceStatus();
    }

    private static int fieldLeft(int column) {
        // Example: the columns start at x 18, 86 and 154. Each field is 55 wide, so the last ends
        // at 209, and each letter is drawn 7 pixels left of its field.
        return 9 + column * (FIELD_WIDTH + FIELD_GAP + FIELD_LABEL_WIDTH) + FIELD_LABEL_WIDTH;
    }

    private void updatePlaceStatus() {
        // Fields that do not parse count as missing. A blank Y is allowed, but a Y holding
        // unusable text blocks the jump.
        Integer x = parse(fieldX);
        Integer z = parse(fieldZ);
        Integer y = parse(fieldY);
        // No jumps while the machine cools down.
        int cooldown = cooldownNow();
        // Cooldown is checked first, so its message wins over any input error.
        if (cooldown > 0) {
            placeStatus = class_2561.method_43469("gui.chronoshift.place_cooldown", cooldown).method_27692(class_124.field_1061);
            setJumpEnabled(false);
            return;
        }
        if (x == null || z == null || (y == null && !heightFieldEmpty())) {
            placeStatus = class_2561.method_43471("gui.chronoshift.place_hint").method_27692(class_124.field_1080);
            setJumpEnabled(false);
            return;
        }
        int minY = field_2797.data().minTeleportY();
        int maxY = field_2797.data().maxTeleportY();
        // The limits are inclusive: a Y equal to minTeleportY or maxTeleportY passes.
        if (y != null && (y < minY || y > maxY)) {
            placeStatus = class_2561.method_43469("gui.chronoshift.place_bad_height", minY, maxY).method_27692(class_124.field_1061);
            setJumpEnabled(false);
            return;
        }
        // Horizontal distance from the core.
        class_2338 core = field_2797.data().corePos();
        // Example: core at x 100, z 200 and input 103, 204 give sqrt(9 + 16) = 5 blocks. Y plays
        // no part here.
        double distance = Math.sqrt(Math.pow((double) x - core.method_10263(), 2) + Math.pow((double) z - core.method_10260(), 2));
        int max = field_2797.data().maxTeleportDistance();
        if (distance > max) {
            // The distance shown is truncated, so 120.9 appears as 120, while the comparison above
            // uses the exact value.
            placeStatus = class_2561.method_43469("gui.chronoshift.place_too_far", (int) distance, max).method_27692(class_124.field_1061);
            setJumpEnabled(false);
            return;
        }
        // A jump needs either a horizontal move or an explicit height.
        placeStatus = class_2561.method_43469("gui.chronoshift.place_distance", (int) distance, max).method_27692(class_124.field_1080);
        // Example: the prefilled X and Z with an empty Y give distance 0, so the button stays off
        // until X, Z or Y changes.
        setJumpEnabled(distance >= 1.0 || y != null);
    }

    private boolean heightFieldEmpty() {
        // A field that is not built counts as empty.
        return fieldY == null || fieldY.method_1882().trim().isEmpty();
    }

    private void setJumpEnabled(boolean enabled) {
        // Does nothing before the place view has built its button.
        if (jumpButton != null) {
            jumpButton.field_22763 = enabled;
        }
    }

    private Integer parse(class_342 field) {
        if (field == null) {
            return null;
        }
        String text = field.method_1882().trim();
        // A lone minus sign is a number still being typed, so it is treated as empty rather than
        // as an error. Any parse failure, including values beyond the int range, also gives null.
        if (text.isEmpty() || text.equals("-")) {
            return null;
        }
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // In the confirm view Escape cancels instead of closing the screen; other keys go to the
        // parent.
        if (mode == Mode.CONFIRM) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                leaveConfirm();
                return true;
            }
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        if (mode == Mode.RENAME) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                leaveRename();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                submitRename();
                return true;
            }
            // While the name field has focus every key is consumed, even ones it ignores, so
            // letters typed into the name never reach the parent screen.
            if (nameField != null && (nameField.method_25404(keyCode, scanCode, modifiers) || nameField.method_25370())) {
                return true;
            }
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        // Falls back to the parent outside the place view or if its fields have not been built.
        if (mode != Mode.PLACE || fieldX == null || fieldY == null || fieldZ == null) {
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape is caught before the focused fields can consume it, so it always closes the
            // screen from the place view.
            method_25419();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter follows the button's active flag, so it never jumps while the status blocks
            // it; the key is consumed either way.
            if (jumpButton != null && jumpButton.field_22763) {
                requestJump();
            }
            return true;
        }
        // keep keys away from the screen while a coordinate field is focused
        if (fieldX.method_25404(keyCode, scanCode, modifiers) || fieldY.method_25404(keyCode, scanCode, modifiers)
            || fieldZ.method_25404(keyCode, scanCode, modifiers)
            || fieldX.method_25370() || fieldY.method_25370() || fieldZ.method_25370()) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void requestJump() {
        // Values are parsed again at click time rather than taken from the status check.
        Integer x = parse(fieldX);
        Integer z = parse(fieldZ);
        if (x == null || z == null) {
            return;
        }
        Integer y = parse(fieldY);
        if (y == null && !heightFieldEmpty()) {
            return; // text present but unparsable — never silently discard what was typed
        }
        // An empty height field is sent as an absent value.
        OptionalInt height = y == null ? OptionalInt.empty() : OptionalInt.of(y);
        guard(() -> {
            // The screen closes only inside the guarded action, so after a fuel warning it stays
            // open until proceed is clicked.
            ClientPlayNetworking.send(new TeleportRequestPayload(field_2797.data().corePos(), x, z, height));
            method_25419();
        });
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // Fills the whole panel and draws a one-pixel border around it, in screen coordinates.
        context.method_25294(field_2776, field_2800, field_2776 + field_2792, field_2800 + field_2779, COLOR_BACKGROUND);
        context.method_49601(field_2776, field_2800, field_2792, field_2779, COLOR_BORDER);
        if (mode == Mode.TIME) {
            drawScrollbar(context);
        }
    }

    private void drawScrollbar(class_332 context) {
        int max = maxScroll();
        if (max <= 0) {
            return;
        }
        int total = field_2797.data().entries().size();
        // The track is 4 pixels wide, 11 pixels in from the right edge, and starts level with the
        // first row.
        int trackX = field_2776 + field_2792 - 11;
        int trackTop = field_2800 + HEADER_HEIGHT - 6;
        int trackHeight = visibleRows * ROW_HEIGHT - 2;
        context.method_25294(trackX, trackTop, trackX + 4, trackTop + trackHeight, COLOR_SCROLLBAR_TRACK);
        // Example: 10 entries and 7 rows give a 152-pixel track and a thumb of 152 * 7 / 10 = 106
        // (never below 12). At offset 3 of 3 its top sits (152 - 106) * 3 / 3 = 46 pixels down.
        int thumbHeight = Math.max(12, trackHeight * visibleRows / total);
        int thumbY = trackTop + (trackHeight - thumbHeight) * scrollOffset / max;
        context.method_25294(trackX, thumbY, trackX + 4, thumbY + thumbHeight, COLOR_SCROLLBAR);
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // Foreground text uses panel-relative coordinates, unlike the background drawing.
        context.method_51439(field_22793, field_22785, 9, 10, 0xFFFFFF, false);
        drawFuelBar(context);
        if (mode == Mode.CONFIRM) {
            drawConfirmForeground(context);
            return;
        }
        if (mode == Mode.RENAME) {
            drawRenameForeground(context);
            return;
        }
        if (mode == Mode.PLACE) {
            drawPlaceForeground(context);
            return;
        }
        List<SnapshotEntry> entries = field_2797.data().entries();
        // The footer text sits 8 pixels into the footer area.
        int footerY = field_2779 - FOOTER_HEIGHT + 8;
        // With no entries a message fills the reserved row, and no footer follows because there
        // are no timelines.
        if (entries.isEmpty()) {
            context.method_51439(field_22793, class_2561.method_43471("gui.chronoshift.no_snapshots").method_27692(class_124.field_1080),
                             9, HEADER_HEIGHT, 0xA0A0A0, false);
        }
        // Counts timelines only; death snapshots are left out.
        long timelines = entries.stream().filter(SnapshotEntry::existing).count();
        if (timelines == 0) {
            return;
        }
        TimeMachineOpenData.KeptStatus kept = field_2797.data().kept();
        // The kept count and limit appear only when keeping is enabled.
        class_2561 footer = kept.disabled()
                ? class_2561.method_43469("gui.chronoshift.timeline_count", timelines)
                : class_2561.method_43469("gui.chronoshift.timeline_count_kept", timelines, kept.count(), kept.limit());
        context.method_51439(field_22793, footer, 9, footerY, COLOR_FOOTER, false);
    }

    private void drawConfirmForeground(class_332 context) {
        // 72 is 6 pixels below the header, matching the allowance in confirmHeight.
        int top = 72;
        context.method_51439(field_22793, class_2561.method_43471("gui.chronoshift.fuel_warning_title")
                                           .method_27695(class_124.field_1061, class_124.field_1067), 9, top, COLOR_WARNING, false);
        int y = drawWrapped(context, class_2561.method_43471("gui.chronoshift.fuel_warning_body"), top + LINE_HEIGHT + 4, 0xFFC0C0);
        drawWrapped(context, class_2561.method_43471("gui.chronoshift.fuel_warning_hint").method_27692(class_124.field_1080), y + 4, 0xA0A0A0);
    }

    private void drawRenameForeground(class_332 context) {
        // The title and the target line sit above the name field, which starts at header + 26.
        int top = 70;
        context.method_51439(field_22793, class_2561.method_43471("gui.chronoshift.rename_title").method_27692(class_124.field_1075),
                         9, top, 0xFFFFFF, false);
        // The timeline being named is shown by its day and clock time.
        if (renameTarget != null) {
            context.method_51439(field_22793, class_2561.method_43469("gui.chronoshift.rename_which",
                                                             renameTarget.day(), renameTarget.clock()).method_27692(class_124.field_1080),
                             9, top + LINE_HEIGHT + 1, 0xA0A0A0, false);
        }
        // The hint's y comes from renameHintY, so it moves up when no checkbox is shown, just as
        // renameHeight assumes.
        drawWrapped(context, class_2561.method_43471("gui.chronoshift.rename_hint").method_27692(class_124.field_1080),
                    HEADER_HEIGHT + renameHintY(), 0xA0A0A0);
    }

    private void drawPlaceForeground(class_332 context) {
        // 75 lines the letters up with the fields, which start at header + 4 = 70 and are 18 high.
        int top = 75;
        context.method_51439(field_22793, class_2561.method_43470("X"), fieldLeft(0) - 7, top, 0xFFFFFF, false);
        context.method_51439(field_22793, class_2561.method_43470("Y"), fieldLeft(1) - 7, top, 0xFFFFFF, false);
        context.method_51439(field_22793, class_2561.method_43470("Z"), fieldLeft(2) - 7, top, 0xFFFFFF, false);
        // Allowed landing heights.
        context.method_51439(field_22793, class_2561.method_43469("gui.chronoshift.place_height_range",
                             field_2797.data().minTeleportY(), field_2797.data().maxTeleportY()).method_27692(class_124.field_1080),
                         9, 92, 0xA0A0A0, false);
        // The status and warning rows sit at 128 and 150, below the jump button (106 to 126) and
        // inside the 178-pixel panel.
        drawWrapped(context, placeStatus, HEADER_HEIGHT + PLACE_STATUS_Y, 0xA0A0A0);
        drawWrapped(context, class_2561.method_43471("gui.chronoshift.place_warning").method_27692(class_124.field_1062),
                    HEADER_HEIGHT + PLACE_WARNING_Y, 0x3FB6C8);
    }
}
