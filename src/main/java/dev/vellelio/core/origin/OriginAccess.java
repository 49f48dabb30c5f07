package dev.vellelio.core.origin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Forced visits to The Origin: while the mod itself sends a player there, ProgressiveStages'
 * dimension lock lets the player through (see {@code DimensionLockBypassMixin}).
 */
public final class OriginAccess {
    private static final Set<UUID> SENDING = new HashSet<>();

    private OriginAccess() {}

    /** Whether the player is being sent into {@code dimension} by the mod right now. */
    public static boolean forcedVisit(ServerPlayer player, ResourceLocation dimension) {
        return OriginRegistry.ORIGIN.location().equals(dimension) && SENDING.contains(player.getUUID());
    }

    /** Sends the player to the arrival point of The Origin; false when The Origin is not loaded. */
    public static boolean send(ServerPlayer player) {
        ServerLevel origin = OriginService.level(player.server);
        if (origin == null) return false;
        BlockPos at = OriginArena.layout().arrival;
        SENDING.add(player.getUUID());
        try {
            player.teleportTo(origin, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, player.getYRot(), player.getXRot());
        } finally {
            SENDING.remove(player.getUUID());
        }
        return true;
    }
}
