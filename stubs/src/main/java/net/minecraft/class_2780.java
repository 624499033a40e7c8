// Stand-in for Minecraft 1.21.1: world/border/WorldBorderListener (class_2780).
package net.minecraft;

/** Told when a world border changes. */
public interface class_2780 {

    void onSizeChange(class_2784 border, double size);

    void onCenterChanged(class_2784 border, double centerX, double centerZ);

    /** WorldBorderSyncer: makes another border follow the one it listens to. */
    class class_3976 implements class_2780 {

        private final class_2784 border;

        public class_3976(class_2784 border) {
            this.border = border;
        }

        @Override
        public void onSizeChange(class_2784 source, double size) {
            border.setSize(size);
        }

        @Override
        public void onCenterChanged(class_2784 source, double centerX, double centerZ) {
            border.setCenter(centerX, centerZ);
        }
    }
}
