// Stand-in for Minecraft 1.21.1: util/math/random/Random (class_5819).
package net.minecraft;

/** A random number source. */
public interface class_5819 {

    /** create() */
    static class_5819 method_43047() {
        return new Plain(new java.util.Random().nextLong());
    }

    /** create(seed) */
    static class_5819 method_43049(long seed) {
        return new Plain(seed);
    }

    /** setSeed */
    void method_43052(long seed);

    /** nextInt(bound) */
    int method_43048(int bound);

    /** nextFloat */
    float method_43057();

    /** nextDouble */
    double method_43058();

    /** A source backed by java.util.Random. */
    final class Plain implements class_5819 {

        private final java.util.Random random;

        Plain(long seed) {
            random = new java.util.Random(seed);
        }

        @Override
        public void method_43052(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int method_43048(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public float method_43057() {
            return random.nextFloat();
        }

        @Override
        public double method_43058() {
            return random.nextDouble();
        }
    }
}
