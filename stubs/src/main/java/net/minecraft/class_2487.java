// Stand-in for Minecraft 1.21.1: nbt/NbtCompound (class_2487).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Named NBT values. Getters give 0, "", or an empty value when the key is missing or of another type. */
public class class_2487 implements class_2520 {

    /**
     * Entries keep insertion order, so getKeys, write and toString follow the order of the puts.
     * The game's compound keeps its entries in a HashMap, whose order does not follow insertion.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    @Override
    public byte getType() {
        return COMPOUND;
    }

    public Set<String> getKeys() {
        return entries.keySet();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public class_2520 get(String key) {
        return entries.get(key);
    }

    public void remove(String key) {
        entries.remove(key);
    }

    /** put */
    public class_2520 method_10566(String key, class_2520 value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return entries.put(key, value);
    }

    /** putBoolean */
    public void method_10556(String key, boolean v) {
        entries.put(key, new Num(BYTE, (byte) (v ? 1 : 0)));
    }

    public void putByte(String key, byte v) {
        entries.put(key, new Num(BYTE, v));
    }

    /** putShort */
    public void method_10575(String key, short v) {
        entries.put(key, new Num(SHORT, v));
    }

    /** putInt */
    public void method_10569(String key, int v) {
        entries.put(key, new Num(INT, v));
    }

    /** putLong */
    public void method_10544(String key, long v) {
        entries.put(key, new Num(LONG, v));
    }

    /** putFloat */
    public void method_10548(String key, float v) {
        entries.put(key, new Num(FLOAT, v));
    }

    /** putDouble */
    public void method_10549(String key, double v) {
        entries.put(key, new Num(DOUBLE, v));
    }

    /** putString */
    public void method_10582(String key, String v) {
        entries.put(key, new Str(v));
    }

    /** putIntArray */
    public void method_10539(String key, int[] v) {
        entries.put(key, new IntArray(v));
    }

    /** putLongArray */
    public void method_10564(String key, long[] v) {
        entries.put(key, new LongArray(v));
    }

    /** putUuid: four ints, most significant first */
    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        method_10539(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** containsUuid */
    public boolean method_25928(String key) {
        return entries.get(key) instanceof IntArray a && a.value().length == 4;
    }

    /** getUuid */
    public UUID method_25926(String key) {
        if (!method_25928(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of type 11, but found " + entries.get(key));
        int[] a = ((IntArray) entries.get(key)).value();
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** contains(key) */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** contains(key, type); type 99 matches any number */
    public boolean method_10573(String key, int type) {
        class_2520 e = entries.get(key);
        if (e == null) return false;
        return e.getType() == type || type == NUMBER && e instanceof Num;
    }

    private Number number(String key) {
        return entries.get(key) instanceof Num n ? n.value() : 0;
    }

    /** getBoolean */
    public boolean method_10577(String key) {
        return number(key).byteValue() != 0;
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public short getShort(String key) {
        return number(key).shortValue();
    }

    /** getInt */
    public int method_10550(String key) {
        return number(key).intValue();
    }

    /** getLong */
    public long method_10537(String key) {
        return number(key).longValue();
    }

    /** getFloat */
    public float method_10583(String key) {
        return number(key).floatValue();
    }

    /** getDouble */
    public double method_10574(String key) {
        return number(key).doubleValue();
    }

    /** getString */
    public String method_10558(String key) {
        return entries.get(key) instanceof Str s ? s.value() : "";
    }

    /** getIntArray */
    public int[] method_10561(String key) {
        return entries.get(key) instanceof IntArray a ? a.value() : new int[0];
    }

    /** getLongArray */
    public long[] method_10565(String key) {
        return entries.get(key) instanceof LongArray a ? a.value() : new long[0];
    }

    /** getCompound: the stored compound (not a copy), or a new empty one */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList(key, elementType): the stored list if its elements have that type (or it is empty), else a new empty list */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.getHeldType() == type)) {
            return list;
        }
        return new class_2499();
    }

    /** copy: a deep copy */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.copy()));
        return copy;
    }

    @Override
    public class_2520 copy() {
        return method_10553();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().getType());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static class_2487 read(DataInput in, class_2505 tracker, int depth) throws IOException {
        tracker.checkDepth(depth);
        tracker.add(48);
        class_2487 compound = new class_2487();
        byte type;
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            tracker.add(28 + 2L * key.length());
            class_2520 value = class_2520.read(type, in, tracker, depth + 1);
            if (compound.entries.put(key, value) == null) tracker.add(36);
        }
        return compound;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof class_2487 c && entries.equals(c.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
