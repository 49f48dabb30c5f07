// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start per grid cell, seeded as in the game.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Vec3i;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** A grid of cells {@code spacing} chunks wide with one start per cell, at least {@code separation} apart. */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    /** spacing, separation, spread_type (linear), salt. */
    public static final MapCodec<RandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
            Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation),
            StringRepresentable.fromEnum(RandomSpreadType::values).optionalFieldOf("spread_type", RandomSpreadType.LINEAR)
                    .forGetter(RandomSpreadStructurePlacement::spreadType),
            Codec.INT.fieldOf("salt").forGetter(RandomSpreadStructurePlacement::salt))
            .apply(i, RandomSpreadStructurePlacement::new));

    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    /**
     * The game's format also has locate_offset, frequency_reduction_method, frequency and
     * exclusion_zone. This stub's codec reads none of them and builds through this constructor
     * with a zero offset.
     */
    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        this(Vec3i.ZERO, spacing, separation, spreadType, salt);
    }

    public RandomSpreadStructurePlacement(Vec3i locateOffset, int spacing, int separation, RandomSpreadType spreadType, int salt) {
        super(locateOffset, salt);
        // Here a bad pair throws, even while decoding. In the game the codec reports it as a
        // decode error and the constructor does not check.
        if (spacing <= separation) {
            throw new IllegalArgumentException("Spacing has to be larger than separation");
        }
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    public RandomSpreadType spreadType() {
        return spreadType;
    }

    /** The chunk of the cell holding (x, z) where a start may be, as the game's large-feature seeding picks it. */
    public ChunkPos getPotentialStructureChunk(long seed, int x, int z) {
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        Random random = new Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt());
        int limit = spacing - separation;
        int dx = spreadType.evaluate(random, limit);
        int dz = spreadType.evaluate(random, limit);
        return new ChunkPos(cellX * spacing + dx, cellZ * spacing + dz);
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z) {
        ChunkPos p = getPotentialStructureChunk(state.getLevelSeed(), x, z);
        return p.x == x && p.z == z;
    }

    @Override
    public StructurePlacementType<?> type() {
        return StructurePlacementType.RANDOM_SPREAD;
    }
}
