package dev.kian.chronoshift.block;

import net.minecraft.class_3542;

/**
 * Each name is stored as the block-state value and forms the key
 * "machine_state.chronoshift.<name>". Renaming one breaks saved states and translations.
 */
public enum MachineState implements class_3542 {
    INCOMPLETE("incomplete", 0),
    READY("ready", 7),
    CHARGING("charging", 12),
    DISPLACED("displaced", 3);

    private final String name;
    private final int luminance;

    MachineState(String name, int luminance) {
        this.name = name;
        this.luminance = luminance;
    }

    /** Light level of the core in this state. */
    public int getLuminance() {
        return luminance;
    }

    /**
     * A displaced machine is locked and cannot be broken.
     */
    public boolean isLocked() {
        return this == DISPLACED;
    }

    /** Busy machines do not open their screen. */
    public boolean isBusy() {
        // DISPLACED is both locked and busy, while CHARGING is only busy.
        return this == CHARGING || this == DISPLACED;
    }

    @Override
    public String method_15434() {
        return name;
    }
}
