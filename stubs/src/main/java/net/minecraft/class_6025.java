// Stand-in for Minecraft 1.21.1: entity/Tameable (class_6025).
package net.minecraft;

import java.util.UUID;

public interface class_6025 {

    /** getOwnerUuid */
    UUID method_6139();
}
