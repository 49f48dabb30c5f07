// Stand-in for Minecraft's RandomState: the noise of a level's generator (none here).
package net.minecraft.world.level.levelgen;

/** The seeded noise of world generation; the stand-in generates nothing, so it only keeps the seed. */
public final class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }
}
