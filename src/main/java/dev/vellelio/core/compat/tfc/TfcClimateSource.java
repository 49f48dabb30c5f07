package dev.vellelio.core.compat.tfc;

import dev.vellelio.core.sky.ClimateSource;

import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.climate.Climate;
import net.dries007.tfc.world.ChunkGeneratorExtension;
import net.dries007.tfc.world.chunkdata.ChunkData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** The TFC reads behind {@link ClimateSource}. */
public final class TfcClimateSource implements ClimateSource {

    @Override
    public float averageTemp(Level level, int x, int y, int z) {
        return Climate.getAverageTemperature(level, new BlockPos(x, y, z));
    }

    @Override
    public float instantTemp(Level level, int x, int y, int z) {
        return Climate.getInstantTemperature(level, new BlockPos(x, y, z));
    }

    /**
     * The elevation-adjusted average temperature of the site without loading the chunk: for an unloaded chunk
     * its chunk data is generated on the spot. NaN when the level offers neither.
     */
    @Override
    public float averageTempUnloaded(Level level, int x, int y, int z) {
        // The shift by 4 floors to a chunk coordinate, also for negatives: x = -1 gives chunk -1,
        // not 0.
        if (level.hasChunk(x >> 4, z >> 4)) {
            return averageTemp(level, x, y, z);
        }
        // Only a server level with a TFC chunk generator can build chunk data, so a client level
        // always gives NaN here.
        if (level instanceof ServerLevel server
                && server.getChunkSource().getGenerator() instanceof ChunkGeneratorExtension ext) {
            // This builds the chunk data alone; the chunk itself stays unloaded.
            ChunkData data = ext.chunkDataGenerator().createAndGenerate(new ChunkPos(x >> 4, z >> 4));
            return Helpers.adjustAverageTemperatureByElevation(
                    y, data.getAverageSeaLevelTemp(new BlockPos(x, y, z)), 63f);
        }
        return Float.NaN;
    }
}
