// Stand-in for Minecraft 1.21.1: world/chunk/Chunk (class_2791).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A 16-wide column of block states, kept in 16x16x16 sections (each a palette plus indices). */
public abstract class class_2791 implements class_1922 {

    protected final class_1923 pos;
    private final int bottomY;
    private final int height;
    private final Section[] sections;

    protected class_2791(class_1923 pos, class_5539 heightLimit) {
        this.pos = pos;
        this.bottomY = heightLimit.method_31607();
        this.height = heightLimit.getHeight();
        this.sections = new Section[(height + 15) >> 4];
    }

    /** getPos */
    public class_1923 method_12004() {
        return pos;
    }

    @Override
    public int method_31607() {
        return bottomY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (isOutOfHeightLimit(pos.method_10264())) {
            return class_2246.field_10124.method_9564();
        }
        Section section = sections[(pos.method_10264() - bottomY) >> 4];
        return section == null ? class_2246.field_10124.method_9564() : section.get(index(pos));
    }

    /** Stores the state and returns the previous one; nothing else happens here. */
    protected class_2680 setBlockStateRaw(class_2338 pos, class_2680 state) {
        int s = (pos.method_10264() - bottomY) >> 4;
        if (sections[s] == null) {
            if (state.method_26215()) {
                return state;
            }
            sections[s] = new Section();
        }
        return sections[s].set(index(pos), state);
    }

    private int index(class_2338 pos) {
        return ((pos.method_10264() - bottomY) & 15) << 8 | (pos.method_10260() & 15) << 4 | (pos.method_10263() & 15);
    }

    /** Writes the sections as "sections": [{Y, palette, data}]. */
    protected void writeSections(class_2487 nbt) {
        class_2499 list = new class_2499();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i] != null) {
                class_2487 section = new class_2487();
                // Vanilla chunk NBT stores Y as the absolute section coordinate, which is negative
                // below zero, and puts palette and a packed long-array data inside a block_states
                // compound. Here Y is the array index counted from the bottom section, and data
                // holds one unpacked int per block, so these saves are not in vanilla's format.
                section.putByte("Y", (byte) i);
                class_2499 palette = new class_2499();
                for (class_2680 state : sections[i].palette) {
                    palette.add(class_2512.method_10686(state));
                }
                section.method_10566("palette", palette);
                int[] data = new int[4096];
                for (int j = 0; j < 4096; j++) data[j] = sections[i].data[j];
                section.method_10539("data", data);
                list.add(section);
            }
        }
        nbt.method_10566("sections", list);
    }

    protected void readSections(class_2487 nbt) {
        class_2499 list = nbt.method_10554("sections", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            Section section = new Section();
            section.palette.clear();
            class_2499 palette = tag.method_10554("palette", 10);
            for (int j = 0; j < palette.size(); j++) {
                section.palette.add(class_2512.method_10681(class_7923.field_41175, palette.method_10602(j)));
            }
            int[] data = tag.method_10561("data");
            for (int j = 0; j < 4096; j++) section.data[j] = (short) data[j];
            sections[tag.getByte("Y")] = section;
        }
    }

    /** 4096 states as indices into a palette of the distinct states. */
    private static final class Section {
        final List<class_2680> palette = new ArrayList<>(List.of(class_2246.field_10124.method_9564()));
        final short[] data = new short[4096];

        class_2680 get(int index) {
            return palette.get(data[index]);
        }

        class_2680 set(int index, class_2680 state) {
            class_2680 old = palette.get(data[index]);
            int id = palette.indexOf(state);
            if (id < 0) {
                id = palette.size();
                palette.add(state);
            }
            data[index] = (short) id;
            return old;
        }
    }
}
