// Stand-in for Fabric API: attachment/v1/AttachmentType.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.class_2960;

/**
 * A kind of data attachment. Persistent ones (with a codec) are saved with their target; on a
 * change of world every attachment moves along, on respawn after death only copyOnDeath ones.
 */
public record AttachmentType<A>(class_2960 identifier, Codec<A> persistenceCodec, boolean copyOnDeath) {

    public boolean isPersistent() {
        return persistenceCodec != null;
    }
}
