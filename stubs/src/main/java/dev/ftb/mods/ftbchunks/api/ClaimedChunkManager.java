// Stand-in for FTB Chunks' ClaimedChunkManager: the claims of a server.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.Collection;

import javax.annotation.Nullable;

/** Claims by chunk. */
public interface ClaimedChunkManager {
    /** The claim of the chunk, or null when unclaimed. */
    @Nullable
    ClaimedChunk getChunk(ChunkDimPos pos);

    Collection<? extends ClaimedChunk> getAllClaimedChunks();
}
