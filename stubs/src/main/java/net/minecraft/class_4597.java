// Stand-in for Minecraft 1.21.1: client/render/VertexConsumerProvider (class_4597).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Hands out a vertex buffer per render layer. */
public interface class_4597 {

    class_4588 getBuffer(class_1921 layer);

    /** VertexConsumerProvider$Immediate: buffers that count their vertices until drawn; drawing has no device, so it only empties them. */
    class class_4598 implements class_4597 {

        private final Map<class_1921, Buffer> buffers = new HashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new Buffer());
        }

        /** draw: there is no device, so the layer's vertices are dropped. */
        public void method_22994(class_1921 layer) {
            buffers.remove(layer);
        }

        /** Draws every layer: dropped. */
        public void drawAll() {
            buffers.clear();
        }

        private static final class Buffer implements class_4588 {

            private int vertices;

            @Override
            public class_4588 vertex(float x, float y, float z) {
                vertices++;
                return this;
            }

            @Override
            public class_4588 method_22915(float red, float green, float blue, float alpha) {
                return this;
            }
        }
    }
}
