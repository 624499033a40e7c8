// Stand-in for Minecraft 1.21.1: server/world/ChunkTicketType (class_3230).
package net.minecraft;

import java.util.Comparator;

/** A kind of chunk ticket; lifetime in ticks, 0 = until removed. */
public final class class_3230<T> {

    /**
     * Only these two kinds exist in this stub, while the game's class also defines start, player,
     * unknown and other ticket kinds.
     */
    public static final class_3230<class_1923> FORCED = new class_3230<>("forced", Comparator.comparingLong(class_1923::method_8324), 0);
    public static final class_3230<class_2338> PORTAL = new class_3230<>("portal", Comparator.comparingLong(class_2338::method_10063), 300);

    private final String name;
    private final Comparator<T> argumentComparator;
    private final long expiryTicks;

    private class_3230(String name, Comparator<T> argumentComparator, long expiryTicks) {
        this.name = name;
        this.argumentComparator = argumentComparator;
        this.expiryTicks = expiryTicks;
    }

    /** create(name, argumentComparator, expiryTicks) */
    public static <T> class_3230<T> method_20628(String name, Comparator<T> argumentComparator, int expiryTicks) {
        return new class_3230<>(name, argumentComparator, expiryTicks);
    }

    public long getExpiryTicks() {
        return expiryTicks;
    }

    @Override
    public String toString() {
        return name;
    }
}
