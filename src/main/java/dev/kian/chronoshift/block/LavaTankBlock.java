/*
 * Models a fuel tank whose fill level, from 0 up to MAX_LEVEL, lives in the LEVEL block property.
 * Using it with a lava bucket raises the level by one and hands back an empty bucket, while an
 * empty bucket lowers it and hands back a lava bucket. A bucket that cannot be used, and the
 * handler for use without an item, only report the level. capacity() limits filling to the
 * configured tank size, and luminance() turns the level into light.
 */
package dev.kian.chronoshift.block;

import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.structure.BuildGuide;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

/**
 * Fuel tank filled with lava buckets; the filling level is kept in the
 * block state.
 */
public class LavaTankBlock extends class_2248 {

    /** Maximum number of lava buckets the tank holds. */
    public static final int MAX_LEVEL = 3;

    /** The filling state. */
    public static final class_2758 LEVEL = class_2758.method_11867("level", 0, MAX_LEVEL);

    public LavaTankBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9595().method_11664().method_11657(LEVEL, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(LEVEL);
    }

    @Override
    public void method_9568(class_1799 stack, class_1792.class_9635 context,
                              List<class_2561> tooltip, class_1836 options) {
        BuildGuide.appendItemTooltip(tooltip);
    }

    @Override
    protected class_9062 method_55765(class_1799 held, class_2680 state, class_1937 world, class_2338 pos,
                                         class_1657 player, class_1268 hand, class_3965 hit) {
        int level = state.method_11654(LEVEL);
        // capacity() is min(3, fuelTankCapacity), so a config of 5 still yields 3 and a config of
        // 2 stops filling at 2. If the config is lowered below a tank's stored level, filling is
        // refused while draining still works, and reports can read, for example, 3/2.
        int capacity = capacity();

        // Fill: the bucket becomes empty again.
        if (held.method_31574(class_1802.field_8187) && level < capacity) {
            // State, item and sound changes happen only when field_9236 is false, yet both sides
            // return the same result.
            if (!world.field_9236) {
                world.method_8652(pos, state.method_11657(LEVEL, level + 1), 3);
                exchange(player, hand, held, new class_1799(class_1802.field_8550));
                world.method_8396(null, pos, class_3417.field_15010, class_3419.field_15245, 1f, 1f);
                // The report uses the new level (level + 1), matching the state just written.
                report(player, level + 1, capacity);
            }
            return class_9062.field_47728;
        }

        // Drain: the empty bucket regains its lava.
        if (held.method_31574(class_1802.field_8550) && level > 0) {
            if (!world.field_9236) {
                world.method_8652(pos, state.method_11657(LEVEL, level - 1), 3);
                exchange(player, hand, held, new class_1799(class_1802.field_8187));
                world.method_8396(null, pos, class_3417.field_15202, class_3419.field_15245, 1f, 1f);
                report(player, level - 1, capacity);
            }
            return class_9062.field_47728;
        }

        // A bucket that cannot be used here only shows the level.
        if (held.method_31574(class_1802.field_8187) || held.method_31574(class_1802.field_8550)) {
            if (!world.field_9236) {
                report(player, level, capacity);
            }
            return class_9062.field_47728;
        }
        return class_9062.field_47731;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                 class_1657 player, class_3965 hit) {
        if (!world.field_9236) {
            report(player, state.method_11654(LEVEL), capacity());
        }
        return class_1269.field_5812;
    }

    /**
     * Takes one unit from the stack in hand and passes the payout on.
     * Creative players neither consume nor receive anything.
     */
    private static void exchange(class_1657 player, class_1268 hand, class_1799 used, class_1799 payout) {
        if (player.method_31549().field_7477) {
            return;
        }
        used.method_7934(1);
        // With a single bucket in hand, the emptied slot is replaced by the payout. From a stack
        // of, say, 4 empty buckets, one is taken (3 left) and the lava bucket goes into the
        // inventory, or is dropped at the player if it does not fit.
        if (used.method_7960()) {
            player.method_6122(hand, payout);
        } else if (!player.method_31548().method_7394(payout)) {
            player.method_7328(payout, false);
        }
    }

    private static void report(class_1657 player, int level, int capacity) {
        // An empty tank is shown in one colour and any filled level in another. The message is
        // sent with true, unlike the structure reports of the core block, which pass false.
        class_124 colour = level == 0 ? class_124.field_1061 : class_124.field_1065;
        player.method_7353(class_2561.method_43469("message.chronoshift.tank_level", level, capacity)
                .method_27692(colour), true);
    }

    /** The usable capacity, bounded by the physical maximum. */
    public static int capacity() {
        return Math.min(MAX_LEVEL, ChronoConfig.get().fuelTankCapacity);
    }

    /**
     * Light level of the current filling state.
     */
    public static int luminance(class_2680 state) {
        // Each bucket adds 5, so levels 0 to 3 give light 0, 5, 10 and 15.
        return state.method_11654(LEVEL) * 5;
    }
}
