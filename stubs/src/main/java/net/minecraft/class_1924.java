// Stand-in for Minecraft 1.21.1: world/EntityView (class_1924).
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

/** Lookups of the entities in a world. */
public interface class_1924 {

    /** getOtherEntities(except, box): entities touching the box, except the given one. */
    List<class_1297> method_8335(class_1297 except, class_238 box);

    /** getEntitiesByClass */
    <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate);

    /** getPlayers */
    List<? extends class_1657> method_18456();

    /** getClosestPlayer(x, y, z, maxDistance, ignoreCreative): nearest within maxDistance (negative: any). */
    default class_1657 method_18459(double x, double y, double z, double maxDistance, boolean ignoreCreative) {
        class_1657 best = null;
        double bestSq = -1;
        for (class_1657 player : method_18456()) {
            // Spectators count here, unlike Minecraft, which always skips them (and creative
            // players when asked).
            if (ignoreCreative && player.method_31549().field_7477) {
                continue;
            }
            double dx = player.method_23317() - x, dy = player.method_23318() - y, dz = player.method_23321() - z;
            double sq = dx * dx + dy * dy + dz * dz;
            if ((maxDistance < 0 || sq < maxDistance * maxDistance) && (best == null || sq < bestSq)) {
                best = player;
                bestSq = sq;
            }
        }
        return best;
    }
}
