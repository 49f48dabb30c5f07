// Stand-in for Minecraft's RandomSource: a seeded random (the linear congruential one of java.util.Random).
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers; the same seed gives the same sequence. */
public interface RandomSource {
    /** A random seeded from the clock. */
    static RandomSource create() {
        return new Impl(new Random().nextLong());
    }

    /** A random with that seed. */
    static RandomSource create(long seed) {
        return new Impl(seed);
    }

    void setSeed(long seed);

    int nextInt();

    /** A number in [0, bound). */
    int nextInt(int bound);

    /** A number in [origin, bound). */
    default int nextInt(int origin, int bound) {
        if (origin >= bound) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return origin + nextInt(bound - origin);
    }

    /** A number in [min, max]. */
    default int nextIntBetweenInclusive(int min, int max) {
        return min + nextInt(max - min + 1);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** A new random seeded from this one. */
    default RandomSource fork() {
        return create(nextLong());
    }

    /** The java.util.Random based source. */
    final class Impl implements RandomSource {
        private final Random random;

        Impl(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
