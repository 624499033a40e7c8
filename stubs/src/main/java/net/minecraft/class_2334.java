// Stand-in for Minecraft 1.21.1: block/EndPortalBlock (class_2334).
package net.minecraft;

/**
 * The end portal: into the end onto an obsidian platform at (100, 48, 0), out of the end to the
 * overworld's spawn (players: their respawn point).
 */
public class class_2334 extends class_2248 implements class_9797 {

    public class_2334(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public class_5454 method_60770(class_3218 world, class_1297 entity, class_2338 pos) {
        boolean inEnd = world.method_27983() == class_1937.field_25181;
        class_3218 destination = world.method_8503().method_3847(inEnd ? class_1937.field_25179 : class_1937.field_25181);
        if (destination == null) {
            return null;
        }
        if (inEnd) {
            if (entity instanceof class_3222 player) {
                return player.method_60590(false, class_5454.field_52245);
            }
            class_2338 spawn = destination.method_43126();
            int y = destination.method_8624(class_2902.class_2903.field_13203, spawn.method_10263(), spawn.method_10260());
            return new class_5454(destination, class_243.method_24955(new class_2338(spawn.method_10263(), y, spawn.method_10260())),
                    entity.getVelocity(), entity.method_36454(), entity.method_36455(), class_5454.field_52247);
        }
        class_2338 platform = new class_2338(100, 48, 0);
        for (class_2338 at : class_2338.method_10094(98, 48, -2, 102, 51, 2)) {
            // Places the blocks directly, so whatever they replace drops nothing, unlike the
            // game's end platform, which breaks non-air blocks there with their drops.
            destination.method_8501(at, (at.method_10264() == 48 ? class_2246.field_10540 : class_2246.field_10124).method_9564());
        }
        return new class_5454(destination, class_243.method_24955(platform.method_10084()), class_243.field_1353, -90.0F, 0.0F,
                class_5454.field_52247);
    }
}
