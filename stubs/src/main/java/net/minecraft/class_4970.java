// Stand-in for Minecraft 1.21.1: block/AbstractBlock (class_4970), with Settings and AbstractBlockState.
package net.minecraft;

import java.util.Map;
import java.util.function.ToIntFunction;

/** The behaviour of a block; subclasses override the protected hooks. */
public abstract class class_4970 {

    protected final class_2251 settings;
    private class_5321<class_52> lootTableKey;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** onUseWithItem: default passes on to onUse */
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                     class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    /** onUse (empty hand, or after onUseWithItem passed) */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.PASS;
    }

    /** rotate */
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    /** mirror */
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state;
    }

    /** calcBlockBreakingDelta: progress per tick with a bare hand; 0 for unbreakable blocks. */
    protected float method_9594(class_2680 state, class_1657 player, class_1922 world, class_2338 pos) {
        float hardness = state.method_26214(world, pos);
        if (hardness == -1.0F) return 0.0F;
        // Minecraft divides its player's mining speed by the hardness, then by 30 whenever the
        // player can harvest the block. This stub takes a speed of 1 and divides by 100 for any
        // tool-requiring block, whatever the player holds: hardness 1.5 gives 1/1.5/100 ≈ 0.0067.
        return 1.0F / hardness / (settings.requiresTool ? 100 : 30);
    }

    /** Called after the world placed this block's state (oldState is what stood there). */
    protected void onBlockAdded(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
    }

    /** Called after the world replaced this block's state with newState. */
    protected void onStateReplaced(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
    }

    /** getLootTableKey: loot_table "<ns>:blocks/<path>" of the block's id */
    public class_5321<class_52> method_26162() {
        if (lootTableKey == null) {
            class_2960 id = class_7923.field_41175.getId((class_2248) this);
            lootTableKey = class_5321.method_29179(class_7924.LOOT_TABLE,
                    class_2960.method_60655(id.method_12836(), "blocks/" + id.method_12832()));
        }
        return lootTableKey;
    }

    /** Settings: how a block behaves physically. */
    public static class class_2251 {

        class_3620 mapColor = class_3620.CLEAR;
        float hardness;
        float resistance;
        boolean requiresTool;
        boolean collidable = true;
        boolean opaque = true;
        boolean air;
        boolean replaceable;
        class_3610 fluid = class_3610.EMPTY;
        class_2498 sounds = class_2498.STONE;
        ToIntFunction<class_2680> luminance = state -> 0;

        /** create */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** mapColor */
        public class_2251 method_31710(class_3620 color) {
            mapColor = color;
            return this;
        }

        /** strength(hardness, resistance) */
        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        public class_2251 strength(float strength) {
            return method_9629(strength, strength);
        }

        /** requiresTool */
        public class_2251 method_29292() {
            requiresTool = true;
            return this;
        }

        /** sounds */
        public class_2251 method_9626(class_2498 group) {
            sounds = group;
            return this;
        }

        /** luminance */
        public class_2251 method_9631(ToIntFunction<class_2680> function) {
            luminance = function;
            return this;
        }

        /** nonOpaque */
        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        public class_2251 noCollision() {
            collidable = false;
            opaque = false;
            return this;
        }

        public class_2251 air() {
            air = true;
            return this;
        }

        public class_2251 replaceable() {
            replaceable = true;
            return this;
        }

        /** The fluid held by every state of the block (water, lava). */
        public class_2251 fluid(class_3610 state) {
            // Minecraft's Settings has no fluid option; there a state's fluid comes from the
            // block's own getFluidState.
            fluid = state;
            return this;
        }
    }

    /** AbstractBlockState: a block with its property values. */
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {

        private int luminance = -1;

        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        private class_2680 self() {
            return (class_2680) this;
        }

        /** getBlock */
        public class_2248 method_26204() {
            return owner;
        }

        /** isOf */
        public boolean method_27852(class_2248 block) {
            return owner == block;
        }

        /** isIn(tag): the block is in the tag as loaded from data */
        public boolean method_26164(class_6862<class_2248> tag) {
            return class_7923.field_41175.method_40266(tag)
                    .map(list -> class_7923.field_41175.getKey(owner).isPresent()
                            && list.contains(class_7923.field_41175.getEntry(owner)))
                    .orElse(false);
        }

        /** isAir */
        public boolean method_26215() {
            return owner.settings.air;
        }

        /** isReplaceable */
        public boolean method_45474() {
            return owner.settings.replaceable;
        }

        /** getHardness */
        public float method_26214(class_1922 world, class_2338 pos) {
            return owner.settings.hardness;
        }

        public float getBlastResistance() {
            return owner.settings.resistance;
        }

        public int getLuminance() {
            if (luminance < 0) luminance = owner.settings.luminance.applyAsInt(self());
            return luminance;
        }

        /** getCollisionShape: a full cube for solid blocks, empty for air, fluids, fire and portals */
        public class_265 method_26220(class_1922 world, class_2338 pos) {
            // Every collidable block gets a full cube here, whereas Minecraft asks the block for
            // its shape, so blocks such as slabs and stairs get partial shapes there.
            return owner.settings.collidable ? class_265.FULL_CUBE : class_265.EMPTY;
        }

        /** shouldSuffocate: solid and opaque */
        public boolean method_26228(class_1922 world, class_2338 pos) {
            return owner.settings.collidable && owner.settings.opaque;
        }

        /** hasBlockEntity */
        public boolean method_31709() {
            return owner instanceof class_2343;
        }

        public class_3610 getFluidState() {
            return owner.settings.fluid;
        }

        /** rotate */
        public class_2680 method_26186(class_2470 rotation) {
            return owner.method_9598(self(), rotation);
        }

        public class_2680 mirror(class_2415 mirror) {
            return owner.method_9569(self(), mirror);
        }

        /** onUse: the block's empty-hand use at the hit position */
        public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
            return owner.method_55766(self(), world, hit.getBlockPos(), player, hit);
        }

        public class_9062 onUseWithItem(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
            return owner.method_55765(stack, self(), world, hit.getBlockPos(), player, hand, hit);
        }

        public float calcBlockBreakingDelta(class_1657 player, class_1922 world, class_2338 pos) {
            return owner.method_9594(self(), player, world, pos);
        }

        public void onBlockAdded(class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
            owner.onBlockAdded(self(), world, pos, oldState, notify);
        }

        public void onStateReplaced(class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
            owner.onStateReplaced(self(), world, pos, newState, moved);
        }
    }
}
