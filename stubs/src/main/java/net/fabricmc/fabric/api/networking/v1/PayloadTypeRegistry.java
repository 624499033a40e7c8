// Stand-in for Fabric API: networking/v1/PayloadTypeRegistry.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The codecs of mod payloads, one registry per direction. */
public final class PayloadTypeRegistry<B extends class_9129> {

    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play s2c");
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play c2s");

    private final String name;
    private final Map<class_2960, class_8710.class_9155<? super B, ?>> types = new HashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public synchronized <T extends class_8710> class_8710.class_9155<? super B, T> register(
            class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (types.containsKey(id.id())) {
            throw new IllegalArgumentException("Packet type " + id.id() + " is already registered (" + name + ")");
        }
        class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(id, codec);
        types.put(id.id(), type);
        return type;
    }

    /** The registered codec for this id, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends class_8710> class_9139<? super B, T> codecStandIn(class_8710.class_9154<T> id) {
        class_8710.class_9155<? super B, ?> type = types.get(id.id());
        return type == null ? null : (class_9139<? super B, T>) type.codec();
    }
}
