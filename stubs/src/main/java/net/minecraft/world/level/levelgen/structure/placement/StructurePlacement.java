// Stand-in for Minecraft's StructurePlacement: which chunks a structure set may start in.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** A placement rule over chunks (frequency reduction and exclusion zones are not modelled). */
public abstract class StructurePlacement {
    /** A placement of any registered type, named by its "type". */
    public static final Codec<StructurePlacement> CODEC = BuiltInRegistries.STRUCTURE_PLACEMENT.byNameCodec()
            .dispatch(StructurePlacement::type, StructurePlacementType::codec);

    private final Vec3i locateOffset;
    private final int salt;

    protected StructurePlacement(Vec3i locateOffset, int salt) {
        this.locateOffset = locateOffset;
        this.salt = salt;
    }

    protected Vec3i locateOffset() {
        return locateOffset;
    }

    public int salt() {
        return salt;
    }

    /** Whether a structure of the set may start in the chunk. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int x, int z) {
        return isPlacementChunk(state, x, z);
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z);

    /** The block /locate reports for a start chunk. */
    public BlockPos getLocatePos(ChunkPos chunk) {
        return new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ()).offset(locateOffset);
    }

    public abstract StructurePlacementType<?> type();
}
