// Stand-in for FTB Chunks' claim data: the claims of one server, kept in memory.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/** The claims; {@link #claim} and {@link #unclaim} stand for what players do in FTB Chunks' map. */
public final class ChunkClaims implements ClaimedChunkManager {
    private record Claim(ChunkDimPos getPos, UUID getTeamId) implements ClaimedChunk {
    }

    private final Map<ChunkDimPos, Claim> claims = new ConcurrentHashMap<>();

    /** Claims the chunk for the team; false when someone holds it. */
    public boolean claim(ChunkDimPos pos, UUID team) {
        return claims.putIfAbsent(pos, new Claim(pos, team)) == null;
    }

    /** Drops the chunk's claim; false when unclaimed. */
    public boolean unclaim(ChunkDimPos pos) {
        return claims.remove(pos) != null;
    }

    @Nullable
    @Override
    public ClaimedChunk getChunk(ChunkDimPos pos) {
        return claims.get(pos);
    }

    @Override
    public Collection<? extends ClaimedChunk> getAllClaimedChunks() {
        return List.copyOf(claims.values());
    }
}
