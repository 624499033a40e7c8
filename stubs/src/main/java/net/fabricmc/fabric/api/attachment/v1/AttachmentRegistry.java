// Stand-in for Fabric API: attachment/v1/AttachmentRegistry.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class AttachmentRegistry {

    private static final Map<class_2960, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {
    }

    /** A persistent attachment: saved with its target through the codec. */
    public static <A> AttachmentType<A> createPersistent(class_2960 id, Codec<A> codec) {
        return register(new AttachmentType<>(id, codec, false));
    }

    private static synchronized <A> AttachmentType<A> register(AttachmentType<A> type) {
        if (TYPES.putIfAbsent(type.identifier(), type) != null) {
            throw new IllegalArgumentException("Attachment type " + type.identifier() + " is already registered");
        }
        return type;
    }

    /** The registered type of an id, or null (used when loading saved attachments). */
    public static synchronized AttachmentType<?> getStandIn(class_2960 id) {
        return TYPES.get(id);
    }
}
