// Stand-in for Minecraft 1.21.1: world/SaveProperties (class_5219).
package net.minecraft;

/** The properties of a save: main world properties, generator options, game rules. */
public interface class_5219 {

    /** getMainWorldProperties */
    class_5268 method_27859();

    /** getGeneratorOptions */
    class_5285 method_28057();

    class_1928 getGameRules();
}
