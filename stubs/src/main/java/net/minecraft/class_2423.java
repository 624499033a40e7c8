// Stand-in for Minecraft 1.21.1: block/NetherPortalBlock (class_2423).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/**
 * The nether portal: leads between the overworld and the nether, at the position scaled by the
 * two dimensions' coordinate scales, into a portal found within 16 blocks or built there.
 */
public class class_2423 extends class_2248 implements class_9797 {

    /**
     * One radius serves both directions here, unlike the game, whose portal search reaches 128
     * blocks when leaving the nether and 16 when entering it.
     */
    private static final int SEARCH_RADIUS = 16;

    public class_2423(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.HORIZONTAL_AXIS);
    }

    @Override
    public class_5454 method_60770(class_3218 world, class_1297 entity, class_2338 pos) {
        class_5321<class_1937> key = world.method_27983() == class_1937.field_25180 ? class_1937.field_25179 : class_1937.field_25180;
        MinecraftServer server = world.method_8503();
        class_3218 destination = server.method_3847(key);
        if (destination == null) {
            return null;
        }
        double scale = class_2874.method_31109(world.method_8597(), destination.method_8597());
        // No world-border clamp is applied and the entity's offset inside its portal and the
        // portal's axis are ignored, unlike the game, which clamps to the border, keeps that
        // offset and turns the entity when the axes differ.
        int x = class_3532.method_15357(pos.method_10263() * scale);
        int z = class_3532.method_15357(pos.method_10260() * scale);
        class_2338 portal = findPortal(destination, x, pos.method_10264(), z);
        if (portal == null) {
            portal = buildPortal(destination, x, z);
        }
        return new class_5454(destination, class_243.method_24955(portal), entity.getVelocity(), entity.method_36454(),
                entity.method_36455(), class_5454.field_52246.then(class_5454.field_52247));
    }

    /** The lowest portal block of the nearest portal column within the search radius, or null. */
    private static class_2338 findPortal(class_3218 world, int x, int y, int z) {
        class_2338 best = null;
        double bestSq = Double.MAX_VALUE;
        for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx++) {
            for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz++) {
                for (int py = world.method_31607(); py < world.method_31600(); py++) {
                    class_2338 pos = new class_2338(x + dx, py, z + dz);
                    if (world.method_8320(pos).method_26204() instanceof class_2423
                            && !(world.method_8320(pos.method_10074()).method_26204() instanceof class_2423)) {
                        double sq = (double) dx * dx + (double) (py - y) * (py - y) + (double) dz * dz;
                        // The strict comparison keeps the first of equally near candidates in scan
                        // order (smallest dx, then dz), whereas the game breaks ties by the lower
                        // y.
                        if (sq < bestSq) {
                            best = pos;
                            bestSq = sq;
                        }
                    }
                }
            }
        }
        return best;
    }

    /** Builds an obsidian frame (4 wide, 5 high, along X) on the surface and lights it; returns the lower inner block. */
    private static class_2338 buildPortal(class_3218 world, int x, int z) {
        int floor = Math.min(Math.max(world.method_8624(class_2902.class_2903.field_13203, x, z), world.method_31607() + 1),
                world.method_31600() - 6);
        class_2338 corner = new class_2338(x - 1, floor, z);
        class_2680 portal = class_2246.field_10316.method_9564().method_11657(class_2741.HORIZONTAL_AXIS, class_2350.Axis.X);
        for (int dx = 0; dx < 4; dx++) {
            for (int dy = 0; dy < 5; dy++) {
                boolean frame = dx == 0 || dx == 3 || dy == 0 || dy == 4;
                world.method_8501(corner.method_10069(dx, dy, 0), frame ? class_2246.field_10540.method_9564() : portal);
            }
        }
        return corner.method_10069(1, 1, 0);
    }

    /**
     * Fills the obsidian frame around an inner position with portal blocks, along X or Z; false when
     * there is no closed frame (inside 2..21 wide, 3..21 high, only air or fire inside).
     */
    public static boolean tryLight(class_1937 world, class_2338 inner) {
        for (class_2350.Axis axis : new class_2350.Axis[] {class_2350.Axis.X, class_2350.Axis.Z}) {
            int ax = axis == class_2350.Axis.X ? 1 : 0;
            int az = 1 - ax;
            class_2338 bottom = inner;
            while (bottom.method_10264() > world.method_31607() && isInside(world.method_8320(bottom.method_10074()))) {
                bottom = bottom.method_10074();
            }
            class_2338 start = bottom;
            for (int i = 0; i < 21 && isInside(world.method_8320(start.method_10069(-ax, 0, -az))); i++) {
                start = start.method_10069(-ax, 0, -az);
            }
            int width = 0;
            while (width <= 21 && isInside(world.method_8320(start.method_10069(ax * width, 0, az * width)))) {
                width++;
            }
            int height = 0;
            while (height <= 21 && isInside(world.method_8320(start.method_10069(0, height, 0)))) {
                height++;
            }
            if (width < 2 || width > 21 || height < 3 || height > 21 || !isFrame(world, start, ax, az, width, height)) {
                continue;
            }
            class_2680 portal = class_2246.field_10316.method_9564().method_11657(class_2741.HORIZONTAL_AXIS, axis);
            for (int w = 0; w < width; w++) {
                for (int h = 0; h < height; h++) {
                    world.method_8652(start.method_10069(ax * w, h, az * w), portal, 18);
                }
            }
            return true;
        }
        return false;
    }

    private static boolean isFrame(class_1937 world, class_2338 start, int ax, int az, int width, int height) {
        for (int w = -1; w <= width; w++) {
            for (int h = -1; h <= height; h++) {
                class_2338 pos = start.method_10069(ax * w, h, az * w);
                boolean border = w == -1 || w == width || h == -1 || h == height;
                boolean corner = (w == -1 || w == width) && (h == -1 || h == height);
                if (corner) continue;
                class_2680 state = world.method_8320(pos);
                if (border ? !state.method_27852(class_2246.field_10540) : !isInside(state)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isInside(class_2680 state) {
        return state.method_26215() || state.method_26204() instanceof class_4770;
    }
}
