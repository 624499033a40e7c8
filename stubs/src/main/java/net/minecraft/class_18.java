// Stand-in for Minecraft 1.21.1: world/PersistentState (class_18).
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

/** Data saved per world under data/<id>.dat when marked dirty. */
public abstract class class_18 {

    private boolean dirty;

    /** writeNbt */
    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    /** markDirty */
    public void method_80() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Type: how to create a new state and how to read a saved one. */
    public record class_8645<T extends class_18>(Supplier<T> constructor,
            BiFunction<class_2487, class_7225.class_7874, T> deserializer, class_4284 type) {
    }
}
