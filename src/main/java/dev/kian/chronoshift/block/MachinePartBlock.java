package dev.kian.chronoshift.block;

import dev.kian.chronoshift.structure.BuildGuide;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_4970;

/**
 * Passive structure blocks of the time machine. They have no function of
 * their own beyond being part of the structure around the core.
 */
public class MachinePartBlock extends class_2248 {

    public MachinePartBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public void method_9568(class_1799 stack, class_1792.class_9635 context,
                              List<class_2561> tooltip, class_1836 options) {
        // Shows the same build-guide tooltip as the core and the lava tank.
        BuildGuide.appendItemTooltip(tooltip);
    }
}
