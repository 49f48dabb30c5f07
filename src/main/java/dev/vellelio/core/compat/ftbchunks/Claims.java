package dev.vellelio.core.compat.ftbchunks;

import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Claim lookups against FTB Chunks. Call only behind a live-mod check. */
public final class Claims {

    public static final String MOD_ID = "ftbchunks";

    private Claims() {}

    /** Whether any chunk within {@code margin} chunks of the column's chunk is claimed. */
    public static boolean claimedNear(ResourceKey<Level> dimension, int x, int z, int margin) {
        // Until the manager loads there is nothing to ask, and every column reads as unclaimed.
        if (!FTBChunksAPI.api().isManagerLoaded()) {
            return false;
        }
        ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
        // The shift rounds toward negative infinity, so x = -1 falls in chunk -1 and x = 17 in
        // chunk 1.
        int cx = x >> 4;
        int cz = z >> 4;
        // Margin m scans a (2m+1) square: 0 checks one chunk, 2 checks 25. A negative margin
        // checks none.
        for (int dx = -margin; dx <= margin; dx++) {
            for (int dz = -margin; dz <= margin; dz++) {
                if (manager.getChunk(new ChunkDimPos(dimension, cx + dx, cz + dz)) != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
