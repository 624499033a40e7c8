// Stand-in for Minecraft 1.21.1: world/explosion/Explosion (class_1927).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * An explosion, plainly: every block within the power's radius whose blast resistance is below
 * the power's square (bedrock and obsidian stay) turns to air without drops; entities within twice
 * the radius take damage falling off with distance and are pushed away.
 */
public class class_1927 {

    private final class_1937 world;
    private final class_1297 entity;
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final class_1937.class_7867 sourceType;
    private final List<class_2338> affectedBlocks = new ArrayList<>();

    public class_1927(class_1937 world, class_1297 entity, double x, double y, double z, float power,
            class_1937.class_7867 sourceType) {
        this.world = world;
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        this.sourceType = sourceType;
    }

    public void explode() {
        int r = (int) Math.ceil(power);
        class_2338 center = class_2338.ofFloored(x, y, z);
        for (class_2338 pos : class_2338.method_10094(center.method_10263() - r, center.method_10264() - r, center.method_10260() - r,
                center.method_10263() + r, center.method_10264() + r, center.method_10260() + r)) {
            double dx = pos.method_10263() + 0.5 - x, dy = pos.method_10264() + 0.5 - y, dz = pos.method_10260() + 0.5 - z;
            class_2680 state = world.method_8320(pos);
            // Blocks are tested one by one, not along the game's rays, so resistant blocks shield
            // nothing behind them.
            if (dx * dx + dy * dy + dz * dz <= power * power && !state.method_26215()
                    && state.getBlastResistance() < power * power) {
                affectedBlocks.add(pos.method_10062());
            }
        }
        for (class_2338 pos : affectedBlocks) {
            world.method_8544(pos);
            world.method_30092(pos, class_2246.field_10124.method_9564(), 3, class_1937.MAX_UPDATE_DEPTH);
        }
        double reach = power * 2.0;
        class_238 box = new class_238(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (class_1297 target : world.method_8335(entity, box)) {
            class_243 offset = target.method_19538().method_1020(new class_243(x, y, z));
            double distance = Math.sqrt(target.method_5707(new class_243(x, y, z))) / reach;
            if (distance <= 1.0) {
                // Impact has no exposure factor, so walls give entities no cover, unlike the game.
                double impact = 1.0 - distance;
                target.method_5643(new class_1282("explosion", false, entity), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
                class_243 push = offset.method_1029().method_1021(impact);
                target.method_18799(target.getVelocity().method_1031(push.field_1352, push.field_1351, push.field_1350));
            }
        }
    }
}
