// Stand-in for FTB Chunks' ClaimedChunk: one claimed chunk.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.UUID;

/** A claim: where, and by which team. */
public interface ClaimedChunk {
    ChunkDimPos getPos();

    UUID getTeamId();
}
