// Stand-in for Minecraft 1.21.1: item/tooltip/TooltipType (class_1836).
package net.minecraft;

/** Whether advanced tooltips are shown. */
public enum class_1836 {
    BASIC,
    ADVANCED
}
