// Stand-in for Minecraft 1.21.1: world/border/WorldBorder (class_2784).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A square border around a center; listeners hear of every change. */
public class class_2784 {

    private final List<class_2780> listeners = new ArrayList<>();
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    /** contains(x, z) */
    public boolean method_35317(double x, double z) {
        // The game clamps each bound to the border's maximum radius; these bounds are not clamped.
        return x >= centerX - size / 2 && x < centerX + size / 2 && z >= centerZ - size / 2 && z < centerZ + size / 2;
    }

    /** addListener */
    public void method_11983(class_2780 listener) {
        listeners.add(listener);
    }

    public void setSize(double size) {
        this.size = size;
        for (class_2780 listener : List.copyOf(listeners)) listener.onSizeChange(this, size);
    }

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
        for (class_2780 listener : List.copyOf(listeners)) listener.onCenterChanged(this, x, z);
    }
}
