// Stand-in for Minecraft 1.21.1: client/render/RenderTickCounter (class_9779).
package net.minecraft;

/** How far the current frame lies between two game ticks. */
public interface class_9779 {

    /** getTickDelta: the fraction of a tick since the last one (0 to 1). */
    float method_60637(boolean ignoreFreeze);

    /** Counts 50 ms ticks from the frame times it is given. */
    final class Dynamic implements class_9779 {

        /**
         * Fixed 50 here; the game's counter follows the current tick rate.
         */
        private static final float MS_PER_TICK = 50.0F;
        private long lastTimeMillis;
        private float tickDelta;

        public Dynamic(long startMillis) {
            this.lastTimeMillis = startMillis;
        }

        /** Advances to the frame time; the number of whole ticks that have passed since the last frame. */
        public int beginRenderTick(long timeMillis) {
            float passed = (timeMillis - lastTimeMillis) / MS_PER_TICK;
            lastTimeMillis = timeMillis;
            tickDelta += passed;
            int ticks = (int) tickDelta;
            tickDelta -= ticks;
            return ticks;
        }

        @Override
        public float method_60637(boolean ignoreFreeze) {
            return tickDelta;
        }
    }
}
