// Stand-in for Minecraft 1.21.1: entity/passive/WolfEntity (class_1493).
package net.minecraft;

/** A wolf: 8 health wild, 40 once tamed. */
public class class_1493 extends class_1321 {

    public class_1493(class_1299<? extends class_1493> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void onTamedChanged() {
        setMaxHealth(method_6181() ? 40.0F : 8.0F);
    }
}
