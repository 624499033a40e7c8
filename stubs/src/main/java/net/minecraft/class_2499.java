// Stand-in for Minecraft 1.21.1: nbt/NbtList (class_2499).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of NBT values of one type. */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {

    private final List<class_2520> values = new ArrayList<>();
    private byte heldType;

    @Override
    public byte getType() {
        return LIST;
    }

    public byte getHeldType() {
        return heldType;
    }

    private void check(class_2520 value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value");
        if (!values.isEmpty() && value.getType() != heldType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + value.getType() + " to list of " + heldType);
        }
        heldType = value.getType();
    }

    @Override
    public class_2520 get(int i) {
        return values.get(i);
    }

    @Override
    public class_2520 set(int i, class_2520 value) {
        if (values.size() == 1) values.clear();
        check(value);
        return values.size() <= i ? null : values.set(i, value);
    }

    @Override
    public void add(int i, class_2520 value) {
        check(value);
        values.add(i, value);
    }

    @Override
    public class_2520 remove(int i) {
        return values.remove(i);
    }

    @Override
    public int size() {
        return values.size();
    }

    /** getCompound(index): the compound there, or a new empty one */
    public class_2487 method_10602(int i) {
        return i >= 0 && i < values.size() && values.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    @Override
    public class_2520 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 v : values) copy.add(v.copy());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(values.isEmpty() ? 0 : heldType);
        out.writeInt(values.size());
        for (class_2520 v : values) v.write(out);
    }

    static class_2499 read(DataInput in, class_2505 tracker, int depth) throws IOException {
        tracker.checkDepth(depth);
        tracker.add(37);
        byte type = in.readByte();
        int n = in.readInt();
        if (type == 0 && n > 0) throw new IOException("Missing type on ListTag");
        tracker.add(4L * n);
        class_2499 list = new class_2499();
        for (int i = 0; i < n; i++) list.add(class_2520.read(type, in, tracker, depth + 1));
        return list;
    }

    @Override
    public String toString() {
        // Elements print as "[a, b]", with a space after each comma; the game's list prints
        // "[a,b]".
        return values.toString();
    }
}
