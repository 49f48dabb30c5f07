package dev.vellelio.core.ceremony;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.net.AgeTransitionPayload;
import dev.vellelio.core.origin.OriginService;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Age ceremonies on the server: the payloads that start them on clients, the gathering ceremony,
 * and the ticking of the missed-ceremony echoes ({@link CeremonyEcho}).
 */
public final class CeremonyService {

    private CeremonyService() {}

    /** Game-bus wiring: the echoes are played from the server tick and dropped when the server stops. */
    public static void register(IEventBus bus) {
        bus.addListener((ServerTickEvent.Post e) -> CeremonyEcho.tick(e.getServer()));
        bus.addListener((ServerStoppedEvent e) -> CeremonyEcho.clear());
    }

    /** The ceremony of {@code now}, replayed for a player who missed it. */
    public static AgeTransitionPayload echoPayload(ServerPlayer player, AgeId now) {
        return new AgeTransitionPayload(now.id(), true);
    }

    /** The short ceremony of an Age just reached: every player online sees it, and it counts as seen. */
    public static void ageReached(MinecraftServer server, AgeId age) {
        PacketDistributor.sendToAllPlayers(new AgeTransitionPayload(age.id(), false));
        CeremonyEcho.markSeen(server, age);
    }

    /**
     * The gathering ceremony after the Gathering of Ages at {@code heart}: every player online sees
     * the ceremony of Age IX, which then counts as seen.
     */
    public static void startGathering(MinecraftServer server, GlobalPos heart) {
        PacketDistributor.sendToAllPlayers(new AgeTransitionPayload(AgeId.AGE_9.id(), false));
        CeremonyEcho.markSeen(server, AgeId.AGE_9);
        VellelioCore.LOGGER.info("Ceremony: the gathering ceremony starts at {} for {} player(s)",
                heart, server.getPlayerCount());
        OriginService.gather(server, heart);
    }
}
