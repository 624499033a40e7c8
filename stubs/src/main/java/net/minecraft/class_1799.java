// Stand-in for Minecraft 1.21.1: item/ItemStack (class_1799).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** An item and a count. */
public final class class_1799 {

    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    /**
     * Stacks carry no components here, unlike Minecraft, so they differ only by item and count.
     */
    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** getItem: air for an empty stack */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.AIR : item;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != field_8037) this.count = count;
    }

    public void increment(int amount) {
        setCount(count + amount);
    }

    /** decrement */
    public void method_7934(int amount) {
        setCount(count - amount);
    }

    /** isEmpty */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.AIR || count <= 0;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public int getMaxCount() {
        return method_7909().getMaxCount();
    }

    public class_1799 copy() {
        return method_7960() ? field_8037 : new class_1799(item, count);
    }

    public class_1799 copyWithCount(int newCount) {
        return method_7960() ? field_8037 : new class_1799(item, newCount);
    }

    public class_2561 getName() {
        return method_7909().method_7848();
    }

    public List<class_2561> getTooltip(class_1792.class_9635 context, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        // The tooltip holds only the name and the item's own lines, while Minecraft also adds
        // lines for components such as enchantments.
        lines.add(getName());
        method_7909().appendTooltip(this, context, lines, type);
        return lines;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
