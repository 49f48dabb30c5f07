// Stand-in for Minecraft's LevelReader: read access to a level's blocks, chunks and light.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/** Reads a level. */
public interface LevelReader extends SignalGetter {
    /** The chunk at the chunk coordinates, when it has reached the status (or null if not required and absent). */
    @Nullable
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require);

    default ChunkAccess getChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, true);
    }

    default ChunkAccess getChunk(int x, int z, ChunkStatus status) {
        return getChunk(x, z, status, true);
    }

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    /** Whether the chunk at the chunk coordinates is loaded. */
    boolean hasChunk(int chunkX, int chunkZ);

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    /** Whether the position is inside the build height and in a loaded chunk. */
    default boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }

    /** The height-map y at the column: one above the highest block the map counts. */
    int getHeight(Heightmap.Types type, int x, int z);

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    int getSeaLevel();

    DimensionType dimensionType();

    RegistryAccess registryAccess();

    /** The lookup of one registry. */
    default <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        return registryAccess().lookupOrThrow(key);
    }

    /** The biome at quarter-block (noise) coordinates. */
    Holder<Biome> getNoiseBiome(int x, int y, int z);

    default Holder<Biome> getBiome(BlockPos pos) {
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** Whether nothing above the position stops skylight. */
    boolean canSeeSky(BlockPos pos);

    /** The light of a layer at the position (0..15). */
    int getBrightness(LightLayer layer, BlockPos pos);

    /** The brighter of sky light (less the darkening) and block light. */
    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, getSkyDarken());
    }

    /** How much the sky light is dimmed (0 at noon, 11 at night). */
    int getSkyDarken();

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    boolean isClientSide();
}
