// Stand-in for Minecraft 1.21.1: entity/passive/HorseEntity (class_1498).
package net.minecraft;

public class class_1498 extends class_1496 {

    public class_1498(class_1299<? extends class_1498> type, class_1937 world) {
        super(type, world);
    }
}
