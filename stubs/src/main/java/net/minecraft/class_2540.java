// Stand-in for Minecraft 1.21.1: network/PacketByteBuf (class_2540).
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.nio.charset.StandardCharsets;

/** A netty buffer with the game's encodings; own read/write indexes over the wrapped buffer's content. */
@SuppressWarnings("deprecation")
public class class_2540 extends DuplicatedByteBuf {

    private static final int DEFAULT_MAX_STRING = 32767;

    /**
     * In the game the buffer forwards every call to the wrapped one, so both share reader and
     * writer indexes. Here, reads and writes leave the parent's indexes where they were.
     */
    public class_2540(ByteBuf parent) {
        super(parent);
    }

    public class_2540 method_10804(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int method_10816() {
        return readVarInt(this);
    }

    /** VarInt: 7 bits per byte, high bit set while more follow. */
    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long method_10792() {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong too big");
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    public class_2540 method_53002(int value) {
        writeInt(value);
        return this;
    }

    public class_2540 method_10807(class_2338 pos) {
        writeLong(pos.method_10063());
        return this;
    }

    public class_2338 method_10811() {
        return class_2338.method_10092(readLong());
    }

    public class_2540 method_10817(Enum<?> value) {
        return method_10804(value.ordinal());
    }

    public <T extends Enum<T>> T method_10818(Class<T> type) {
        return type.getEnumConstants()[method_10816()];
    }

    public class_2540 method_10814(String value) {
        return method_10788(value, DEFAULT_MAX_STRING);
    }

    /** UTF-8 with a VarInt byte length; longer than maxLength characters is refused. */
    public class_2540 method_10788(String value, int maxLength) {
        // Both refusals throw IllegalArgumentException here; the game throws netty's
        // EncoderException, so code that catches that type misses them.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        return method_10800(DEFAULT_MAX_STRING);
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        // These checks throw IllegalStateException here; the game throws netty's DecoderException
        // for the same cases.
        if (length > maxLength * 3 || length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is not allowed (" + length + ")");
        }
        if (length > readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + readableBytes());
        }
        String value = toString(readerIndex(), length, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + length);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }
}
