// Stand-in for Minecraft 1.21.1: client/render/VertexConsumer (class_4588).
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Takes vertices one by one. */
public interface class_4588 {

    class_4588 vertex(float x, float y, float z);

    /** color */
    class_4588 method_22915(float red, float green, float blue, float alpha);

    /** vertex through a position matrix */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return vertex(v.x, v.y, v.z);
    }
}
