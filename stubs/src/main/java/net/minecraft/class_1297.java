// Stand-in for Minecraft 1.21.1: entity/Entity (class_1297).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.MinecraftServer;

/**
 * Something in a world with a position: it belongs to the world it names in getWorld(). No physics:
 * an entity stays where it was put (velocity is kept for its data only).
 */
public abstract class class_1297 implements class_5568, class_1275, AttachmentTarget {

    /** Why an entity left its world; all but CHANGED_DIMENSION and UNLOADED_TO_CHUNK are final. */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION
    }

    /** age in ticks */
    public int field_6012;
    private final class_1299<?> type;
    private class_1937 world;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private UUID uuid = UUID.randomUUID();
    private class_2561 customName;
    private boolean noGravity;
    protected float fallDistance;
    protected int fireTicks = -20;
    private RemovalReason removalReason;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_1297 vehicle;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    // ---------------------------------------------------------------- world and ticking

    /** getWorld */
    public class_1937 method_37908() {
        return world;
    }

    /** Moves the entity into another world object (the world's lists follow getWorld()). */
    public void setWorld(class_1937 world) {
        this.world = world;
    }

    /** getServer */
    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    /** getType */
    public class_1299<?> method_5864() {
        return type;
    }

    /** One server tick. */
    public void tick() {
        // Only the age and the fire countdown advance here; in Minecraft the base tick also makes
        // burning hurt the entity and handles movement, water and portals.
        field_6012++;
        if (fireTicks > 0) {
            fireTicks--;
        }
    }

    // ---------------------------------------------------------------- position

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    /** getPos */
    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public int method_31477() {
        return class_3532.method_15357(x);
    }

    public int method_31478() {
        return class_3532.method_15357(y);
    }

    public int method_31479() {
        return class_3532.method_15357(z);
    }

    @Override
    public class_2338 method_24515() {
        return new class_2338(method_31477(), method_31478(), method_31479());
    }

    /** getChunkPos */
    public class_1923 method_31476() {
        return new class_1923(method_31477() >> 4, method_31479() >> 4);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    /** setPosition: passengers move along. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Riders are placed at once on top of this type's height; in Minecraft, setPosition moves
        // only this entity, and riders follow in their own riding tick.
        for (class_1297 passenger : passengers) {
            passenger.setPosition(x, y + type.height(), z);
        }
    }

    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.yaw = yaw % 360.0F;
        this.pitch = class_3532.method_15363(pitch, -90.0F, 90.0F) % 360.0F;
        setPosition(x, y, z);
    }

    /** requestTeleport: a move within the same world. */
    public void method_5859(double x, double y, double z) {
        if (world instanceof class_3218) {
            method_5808(x, y, z, yaw, pitch);
        }
    }

    /** squaredDistanceTo */
    public double method_5707(class_243 pos) {
        double dx = x - pos.field_1352, dy = y - pos.field_1351, dz = z - pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The entity's box: type width around the position, type height up from it. */
    public class_238 getBoundingBox() {
        double half = type.width() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public float getStandingEyeHeight() {
        return type.eyeHeight();
    }

    /** getCameraPosVec: the eye position. */
    public class_243 method_5836(float tickDelta) {
        // tickDelta is ignored and the current position is used; Minecraft interpolates from the
        // previous tick's position.
        return new class_243(x, y + getStandingEyeHeight(), z);
    }

    /** getRotationVec: unit vector the entity looks along. */
    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored here as well: current yaw and pitch are used with no interpolation,
        // unlike Minecraft.
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_243 getVelocity() {
        return velocity;
    }

    /** setVelocity */
    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    /** setNoGravity */
    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** damage: plain entities take no damage; false when nothing was done. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    protected boolean isInvulnerableTo(class_1282 source) {
        // Always false in this stub; in Minecraft it is true for removed entities and for
        // invulnerable ones hit by a source that does not bypass invulnerability, among other
        // cases.
        return false;
    }

    // ---------------------------------------------------------------- change of world

    /**
     * teleportTo: every change of world goes through here. Within one world the entity moves; into
     * another world a copy of it (same UUID and data, all attachments) is spawned there and this one
     * is removed. Returns the entity now at the target, or null.
     */
    public class_1297 method_5731(class_5454 target) {
        if (!(world instanceof class_3218 from) || method_31481()) {
            return null;
        }
        class_3218 to = target.comp_2820();
        if (to == from) {
            class_243 pos = target.comp_2821();
            method_5808(pos.field_1352, pos.field_1351, pos.field_1350, target.yaw(), target.pitch());
            method_18799(target.velocity());
            target.postDimensionTransition().onTransition(this);
            return this;
        }
        return changeWorld(to, target);
    }

    /**
     * Into another world: a copy (same UUID and data, every attachment) is spawned there with the
     * passengers moved along, and this one is removed. Players override this and move themselves.
     */
    protected class_1297 changeWorld(class_3218 to, class_5454 target) {
        class_243 pos = target.comp_2821();
        List<class_1297> riders = new ArrayList<>(passengers);
        removeAllPassengers();
        stopRiding();
        List<class_1297> moved = new ArrayList<>();
        for (class_1297 rider : riders) {
            class_1297 arrived = rider.method_5731(new class_5454(to, pos, target.velocity(), rider.yaw, rider.pitch,
                    class_5454.field_52245));
            if (arrived != null) {
                moved.add(arrived);
            }
        }
        class_1297 copy = type.method_5883(to);
        if (copy == null) {
            return null;
        }
        copy.copyFrom(this);
        copy.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, target.yaw(), copy.pitch);
        copy.method_18799(target.velocity());
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        to.method_8649(copy);
        for (class_1297 rider : moved) {
            rider.startRiding(copy);
        }
        target.postDimensionTransition().onTransition(copy);
        return copy;
    }

    /** copyFrom: takes over the saved data and every attachment of the original. */
    public void copyFrom(class_1297 original) {
        class_2487 nbt = original.writeNbt(new class_2487());
        nbt.remove("Passengers");
        readNbt(nbt);
        attachments.clear();
        attachments.putAll(original.attachments);
    }

    // ---------------------------------------------------------------- removal

    /** discard */
    public void method_31472() {
        setRemoved(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (reason != RemovalReason.UNLOADED_TO_CHUNK) {
            removeAllPassengers();
            stopRiding();
        }
    }

    /** isRemoved */
    public boolean method_31481() {
        return removalReason != null;
    }

    /** isAlive */
    public boolean method_5805() {
        return !method_31481();
    }

    // ---------------------------------------------------------------- riding

    /** startRiding: this rides on the vehicle. */
    public boolean startRiding(class_1297 vehicle) {
        // This stub refuses only itself or another world; Minecraft also refuses the current
        // vehicle, a vehicle that cannot take passengers, and one that already rides this entity.
        if (vehicle == this || vehicle.world != world) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void removeAllPassengers() {
        for (class_1297 passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    /** hasVehicle */
    public boolean method_5765() {
        return vehicle != null;
    }

    /** getPassengersDeep: the passengers, their passengers and so on. */
    public Iterable<class_1297> method_5736() {
        List<class_1297> all = new ArrayList<>();
        for (class_1297 passenger : passengers) {
            all.add(passenger);
            passenger.method_5736().forEach(all::add);
        }
        return all;
    }

    // ---------------------------------------------------------------- identity and names

    @Override
    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43471(type.method_5882());
    }

    @Override
    public class_2561 method_5797() {
        return customName;
    }

    /** setCustomName */
    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    /** getCommandSource: commands run as this entity, at its place, with permission level 0. */
    public class_2168 method_5671() {
        return new class_2168(this, method_19538(), world instanceof class_3218 sw ? sw : null,
                getPermissionLevel(), method_5477().getString(), method_5476(), method_5682());
    }

    protected int getPermissionLevel() {
        return 0;
    }

    // ---------------------------------------------------------------- attachments

    @Override
    @SuppressWarnings("unchecked")
    public <A> A getAttached(AttachmentType<A> type) {
        return (A) attachments.get(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
    }

    /** Copies attachments onto a respawned player: all if alive, else the copyOnDeath ones. */
    public void copyAttachmentsTo(class_1297 target, boolean alive) {
        attachments.forEach((type, value) -> {
            if (alive || type.copyOnDeath()) {
                target.attachments.put(type, value);
            }
        });
    }

    // ---------------------------------------------------------------- NBT

    /** saveNbt: the entity with its id and passengers; false for removed, riding or unsaved ones. */
    public boolean method_5662(class_2487 nbt) {
        return !method_5765() && saveSelfNbt(nbt);
    }

    /** writeNbt: position, motion, rotation, state, custom name, passengers and persistent attachments. */
    public class_2487 writeNbt(class_2487 nbt) {
        // Fewer keys are written than in Minecraft, which also saves air, on-ground,
        // invulnerability, portal cooldown and tags.
        nbt.method_10566("Pos", doubles(x, y, z));
        nbt.method_10566("Motion", doubles(velocity.field_1352, velocity.field_1351, velocity.field_1350));
        class_2499 rotation = new class_2499();
        rotation.add(new class_2520.Num(class_2520.FLOAT, yaw));
        rotation.add(new class_2520.Num(class_2520.FLOAT, pitch));
        nbt.method_10566("Rotation", rotation);
        nbt.method_10548("FallDistance", fallDistance);
        nbt.method_10575("Fire", (short) fireTicks);
        nbt.method_25927("UUID", uuid);
        if (customName != null) {
            // The name is stored as a plain string; Minecraft stores it as serialized text JSON,
            // so any styling is lost here.
            nbt.method_10582("CustomName", customName.getString());
        }
        if (noGravity) {
            nbt.method_10556("NoGravity", true);
        }
        writeCustomDataToNbt(nbt);
        if (!passengers.isEmpty()) {
            class_2499 list = new class_2499();
            for (class_1297 passenger : passengers) {
                class_2487 child = new class_2487();
                if (passenger.saveSelfNbt(child)) {
                    list.add(child);
                }
            }
            if (!list.isEmpty()) {
                nbt.method_10566("Passengers", list);
            }
        }
        class_2487 saved = new class_2487();
        attachments.forEach((type, value) -> {
            if (type.isPersistent()) {
                saved.method_10566(type.identifier().toString(), encodeAttachment(type, value));
            }
        });
        if (!saved.isEmpty()) {
            nbt.method_10566("fabric:attachments", saved);
        }
        return nbt;
    }

    private boolean saveSelfNbt(class_2487 nbt) {
        if ((removalReason != null && removalReason != RemovalReason.UNLOADED_TO_CHUNK) || !type.isSaveable()) {
            return false;
        }
        nbt.method_10582("id", class_1299.method_5890(type).toString());
        writeNbt(nbt);
        return true;
    }

    /** readNbt: the counterpart of writeNbt (passengers are loaded by EntityType). */
    public void readNbt(class_2487 nbt) {
        class_2499 pos = nbt.method_10554("Pos", class_2520.DOUBLE);
        class_2499 motion = nbt.method_10554("Motion", class_2520.DOUBLE);
        class_2499 rotation = nbt.method_10554("Rotation", class_2520.FLOAT);
        if (pos.size() == 3) {
            setPosition(num(pos, 0), num(pos, 1), num(pos, 2));
        }
        if (motion.size() == 3) {
            velocity = new class_243(num(motion, 0), num(motion, 1), num(motion, 2));
        }
        if (rotation.size() == 2) {
            yaw = (float) num(rotation, 0);
            pitch = (float) num(rotation, 1);
        }
        fallDistance = nbt.method_10583("FallDistance");
        fireTicks = nbt.getShort("Fire");
        if (nbt.method_25928("UUID")) {
            uuid = nbt.method_25926("UUID");
        }
        // The saved string is read back as literal text, where Minecraft parses serialized text
        // JSON.
        customName = nbt.method_10573("CustomName", class_2520.STRING)
                ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
        noGravity = nbt.method_10577("NoGravity");
        readCustomDataFromNbt(nbt);
        class_2487 saved = nbt.method_10562("fabric:attachments");
        for (String key : saved.getKeys()) {
            AttachmentType<?> type = AttachmentRegistry.getStandIn(class_2960.method_60654(key));
            if (type != null && type.isPersistent()) {
                Object value = decodeAttachment(type, saved.get(key));
                if (value != null) {
                    attachments.put(type, value);
                }
            }
        }
    }

    protected void writeCustomDataToNbt(class_2487 nbt) {
    }

    protected void readCustomDataFromNbt(class_2487 nbt) {
    }

    private static <A> class_2520 encodeAttachment(AttachmentType<A> type, Object value) {
        @SuppressWarnings("unchecked")
        A typed = (A) value;
        return type.persistenceCodec().encodeNbt(typed);
    }

    private static Object decodeAttachment(AttachmentType<?> type, class_2520 element) {
        return type.persistenceCodec().decodeNbt(element);
    }

    private static class_2499 doubles(double... values) {
        class_2499 list = new class_2499();
        for (double value : values) {
            list.add(new class_2520.Num(class_2520.DOUBLE, value));
        }
        return list;
    }

    private static double num(class_2499 list, int index) {
        return ((class_2520.Num) list.get(index)).value().doubleValue();
    }

    @Override
    public String toString() {
        // Minecraft's version shows the numeric entity id, coordinates rounded to two places and
        // the removal reason; this one shows the UUID and full coordinates.
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + uuid + ", "
                + (world == null ? "~NULL~" : world.method_27983().method_29177()) + ", " + x + ", " + y + ", " + z + "]";
    }
}
