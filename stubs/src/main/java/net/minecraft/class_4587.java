// Stand-in for Minecraft 1.21.1: client/util/math/MatrixStack (class_4587).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of position and normal matrices. */
public class class_4587 {

    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push */
    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(new Matrix4f(top.positionMatrix), new Matrix3f(top.normalMatrix)));
    }

    /** pop */
    public void method_22909() {
        // This stub throws when only the base entry is left, whereas Minecraft's pop just removes
        // the last entry with no such check.
        if (stack.size() == 1) {
            throw new IllegalStateException("MatrixStack: pop without push");
        }
        stack.pop();
    }

    /** translate */
    public void method_22904(double x, double y, double z) {
        stack.peek().positionMatrix.translate((float) x, (float) y, (float) z);
    }

    /** multiply by a rotation */
    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.peek();
        top.positionMatrix.rotate(rotation);
        top.normalMatrix.rotate(rotation);
    }

    /** peek */
    public class_4665 method_23760() {
        return stack.peek();
    }

    public boolean isEmpty() {
        return stack.size() == 1;
    }

    /** MatrixStack$Entry */
    public static final class class_4665 {

        private final Matrix4f positionMatrix;
        private final Matrix3f normalMatrix;

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        /** getPositionMatrix */
        public Matrix4f method_23761() {
            return positionMatrix;
        }

        public Matrix3f getNormalMatrix() {
            return normalMatrix;
        }
    }
}
