// Stand-in for Minecraft 1.21.1: network/RegistryByteBuf (class_9129).
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** A packet buffer that knows the server's registries. */
public class class_9129 extends class_2540 {

    private final class_5455 registryManager;

    public class_9129(ByteBuf parent, class_5455 registryManager) {
        super(parent);
        this.registryManager = registryManager;
    }

    public class_5455 getRegistryManager() {
        return registryManager;
    }
}
