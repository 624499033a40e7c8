// Stand-in for Minecraft 1.21.1: network/codec/PacketCodecs (class_9135).
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public interface class_9135 {

    /** BOOL: one byte. */
    class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56438(
            (value, buf) -> buf.writeBoolean(value), ByteBuf::readBoolean);

    /** VAR_INT: 7 bits per byte, high bit set while more follow. */
    class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56438(
            (value, buf) -> class_2540.writeVarInt(buf, value), class_2540::readVarInt);

    /** INTEGER: four bytes, big-endian. */
    class_9139<ByteBuf, Integer> field_49675 = class_9139.method_56438(
            (value, buf) -> buf.writeInt(value), ByteBuf::readInt);

    /** A VarInt count followed by the elements. */
    static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> class_9139.method_56438(
                (list, buf) -> {
                    field_48550.encode(buf, list.size());
                    for (V element : list) {
                        codec.encode(buf, element);
                    }
                },
                buf -> {
                    int size = field_48550.decode(buf);
                    List<V> list = new ArrayList<>(Math.min(size, 65536));
                    for (int i = 0; i < size; i++) {
                        list.add(codec.decode(buf));
                    }
                    return list;
                });
    }
}
