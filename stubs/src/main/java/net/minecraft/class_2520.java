// Stand-in for Minecraft 1.21.1: nbt/NbtElement (class_2520) and the plain element types.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** An NBT value. Type ids follow the binary format: 1 byte ... 12 long array. */
public interface class_2520 {

    byte BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTE_ARRAY = 7, STRING = 8,
            LIST = 9, COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12, NUMBER = 99;

    byte getType();

    class_2520 copy();

    /** Writes the payload (without type and name). */
    void write(DataOutput out) throws IOException;

    /** Reads the payload of a value of the given type. */
    static class_2520 read(byte type, DataInput in, class_2505 tracker, int depth) throws IOException {
        switch (type) {
            case BYTE: tracker.add(9); return new Num(BYTE, in.readByte());
            case SHORT: tracker.add(10); return new Num(SHORT, in.readShort());
            case INT: tracker.add(12); return new Num(INT, in.readInt());
            case LONG: tracker.add(16); return new Num(LONG, in.readLong());
            case FLOAT: tracker.add(12); return new Num(FLOAT, in.readFloat());
            case DOUBLE: tracker.add(16); return new Num(DOUBLE, in.readDouble());
            case STRING: {
                String s = in.readUTF();
                tracker.add(36 + 2L * s.length());
                return new Str(s);
            }
            case BYTE_ARRAY: {
                int n = in.readInt();
                tracker.add(24 + n);
                byte[] a = new byte[n];
                in.readFully(a);
                return new ByteArray(a);
            }
            case INT_ARRAY: {
                int n = in.readInt();
                tracker.add(24 + 4L * n);
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new IntArray(a);
            }
            case LONG_ARRAY: {
                int n = in.readInt();
                tracker.add(24 + 8L * n);
                long[] a = new long[n];
                for (int i = 0; i < n; i++) a[i] = in.readLong();
                return new LongArray(a);
            }
            case LIST: return class_2499.read(in, tracker, depth);
            case COMPOUND: return class_2487.read(in, tracker, depth);
            default: throw new IOException("Invalid tag id: " + type);
        }
    }

    /** A number of type byte, short, int, long, float or double. */
    final class Num implements class_2520 {

        private final byte type;
        private final Number value;

        public Num(byte type, Number value) {
            this.type = type;
            this.value = value;
        }

        public Number value() {
            return value;
        }

        @Override
        public byte getType() {
            return type;
        }

        @Override
        public class_2520 copy() {
            return this;
        }

        @Override
        public void write(DataOutput out) throws IOException {
            switch (type) {
                case BYTE: out.writeByte(value.byteValue()); break;
                case SHORT: out.writeShort(value.shortValue()); break;
                case INT: out.writeInt(value.intValue()); break;
                case LONG: out.writeLong(value.longValue()); break;
                case FLOAT: out.writeFloat(value.floatValue()); break;
                default: out.writeDouble(value.doubleValue());
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Num n && n.type == type && n.value.equals(value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            String suffix = type == BYTE ? "b" : type == SHORT ? "s" : type == LONG ? "L" : type == FLOAT ? "f" : type == DOUBLE ? "d" : "";
            return value + suffix;
        }
    }

    /** A string. */
    final class Str implements class_2520 {

        private final String value;

        public Str(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        @Override
        public byte getType() {
            return STRING;
        }

        @Override
        public class_2520 copy() {
            return this;
        }

        @Override
        public void write(DataOutput out) throws IOException {
            out.writeUTF(value);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Str s && s.value.equals(value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            // This always quotes with double quotes and escapes each double quote. The game
            // switches to single quotes when the first quote character inside the string is a
            // double quote.
            return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
    }

    /** A byte array. */
    final class ByteArray implements class_2520 {

        private final byte[] value;

        public ByteArray(byte[] value) {
            this.value = value;
        }

        public byte[] value() {
            return value;
        }

        @Override
        public byte getType() {
            return BYTE_ARRAY;
        }

        @Override
        public class_2520 copy() {
            return new ByteArray(value.clone());
        }

        @Override
        public void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            out.write(value);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ByteArray a && Arrays.equals(a.value, value);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(value);
        }

        @Override
        public String toString() {
            // This prints the Arrays.toString form inside the prefix, such as "[B;[1, 2]]", while
            // the game prints "[B;1B,2B]". The int and long arrays differ the same way: the game
            // prints "[I;1,2]" and "[L;1L,2L]".
            return "[B;" + Arrays.toString(value) + "]";
        }
    }

    /** An int array. */
    final class IntArray implements class_2520 {

        private final int[] value;

        public IntArray(int[] value) {
            this.value = value;
        }

        public int[] value() {
            return value;
        }

        @Override
        public byte getType() {
            return INT_ARRAY;
        }

        @Override
        public class_2520 copy() {
            return new IntArray(value.clone());
        }

        @Override
        public void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            for (int v : value) out.writeInt(v);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IntArray a && Arrays.equals(a.value, value);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(value);
        }

        @Override
        public String toString() {
            return "[I;" + Arrays.toString(value) + "]";
        }
    }

    /** A long array. */
    final class LongArray implements class_2520 {

        private final long[] value;

        public LongArray(long[] value) {
            this.value = value;
        }

        public long[] value() {
            return value;
        }

        @Override
        public byte getType() {
            return LONG_ARRAY;
        }

        @Override
        public class_2520 copy() {
            return new LongArray(value.clone());
        }

        @Override
        public void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            for (long v : value) out.writeLong(v);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LongArray a && Arrays.equals(a.value, value);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(value);
        }

        @Override
        public String toString() {
            return "[L;" + Arrays.toString(value) + "]";
        }
    }
}
