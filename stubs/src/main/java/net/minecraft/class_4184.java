// Stand-in for Minecraft 1.21.1: client/render/Camera (class_4184).
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The viewpoint: placed at the focused entity's eyes with its look angles on every frame. */
public class class_4184 {

    private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0);

    private class_243 pos = class_243.field_1353;
    /** yaw */
    private float field_18718;
    /** pitch */
    private float field_18717;
    private final Quaternionf rotation = new Quaternionf();

    /** update: eye position and look angles of the entity, moved back 4 blocks in third person. */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        // These are the current angles, not interpolated by tickDelta as in the game.
        float yaw = focusedEntity.method_36454();
        float pitch = focusedEntity.method_36455();
        if (thirdPerson && inverseView) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        method_19325(yaw, pitch);
        setPos(focusedEntity.method_5836(tickDelta));
        if (thirdPerson) {
            // Always 4 blocks, while the game shortens it where blocks are in the way.
            method_19324(-4.0F, 0.0F, 0.0F);
        }
    }

    /** setRotation: yaw 0 looks along +Z (south), positive pitch looks down. */
    protected void method_19325(float yaw, float pitch) {
        this.field_18718 = yaw;
        this.field_18717 = pitch;
        rotation.rotationYXZ((float) Math.PI - yaw * DEGREES_TO_RADIANS, -pitch * DEGREES_TO_RADIANS, 0.0F);
    }

    protected void setPos(class_243 pos) {
        this.pos = pos;
    }

    /** moveBy: along the view direction, the camera's up and its left. */
    protected void method_19324(float forward, float up, float left) {
        Vector3f offset = new Vector3f(-left, up, -forward).rotate(rotation);
        setPos(new class_243(pos.field_1352 + offset.x, pos.field_1351 + offset.y, pos.field_1350 + offset.z));
    }

    /** getPos */
    public class_243 method_19326() {
        return pos;
    }

    /** getRotation */
    public Quaternionf method_23767() {
        return rotation;
    }

    public float getYaw() {
        return field_18718;
    }

    public float getPitch() {
        return field_18717;
    }
}
