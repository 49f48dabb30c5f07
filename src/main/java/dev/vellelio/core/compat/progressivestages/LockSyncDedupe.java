package dev.vellelio.core.compat.progressivestages;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * A per-player scope in which a stage sync goes out at once: {@link StageSyncCoalescer} drops the
 * player's pending coalesced sync instead of holding the new one.
 */
public final class LockSyncDedupe {
    private static final Set<UUID> SCOPE = ConcurrentHashMap.newKeySet();

    private LockSyncDedupe() {
    }

    /** Whether the player's stage syncs are inside a scope right now. */
    public static boolean inScope(ServerPlayer player) {
        return SCOPE.contains(player.getUUID());
    }

    /** Runs the action with the player's stage syncs in a scope. */
    public static void scope(ServerPlayer player, Runnable action) {
        boolean opened = SCOPE.add(player.getUUID());
        try {
            action.run();
        } finally {
            if (opened) {
                SCOPE.remove(player.getUUID());
            }
        }
    }
}
