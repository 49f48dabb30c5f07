// Stand-in for Minecraft's RandomSpreadType: how a start is spread within its grid cell.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

import net.minecraft.util.StringRepresentable;

/** Linear or triangular spread. */
public enum RandomSpreadType implements StringRepresentable {
    LINEAR("linear"), TRIANGULAR("triangular");

    private final String id;

    RandomSpreadType(String id) {
        this.id = id;
    }

    /** A value in [0, limit) drawn from the random. */
    public int evaluate(Random random, int limit) {
        // Draws from java.util.Random; Minecraft's version takes a RandomSource.
        return this == LINEAR ? random.nextInt(limit) : (random.nextInt(limit) + random.nextInt(limit)) / 2;
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
