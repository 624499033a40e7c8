// Stand-in for Minecraft 1.21.1: block/AbstractFireBlock (class_4770), used as the fire block itself.
package net.minecraft;

/** Fire: placed inside an obsidian frame in a world that allows it, it lights a nether portal. */
public class class_4770 extends class_2248 {

    public class_4770(class_4970.class_2251 settings) {
        super(settings);
    }

    /** isOverworldOrNether: whether fire may light a portal in this world. */
    public static boolean method_30366(class_1937 world) {
        return world.method_27983() == class_1937.field_25179 || world.method_27983() == class_1937.field_25180;
    }

    @Override
    protected void onBlockAdded(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
        // Fire that cannot stand here stays, unlike the game.
        if (!oldState.method_27852(state.method_26204()) && method_30366(world)) {
            class_2423.tryLight(world, pos);
        }
    }
}
