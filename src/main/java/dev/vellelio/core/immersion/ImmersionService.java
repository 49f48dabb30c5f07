package dev.vellelio.core.immersion;

import com.mojang.serialization.Codec;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.hardship.CaveDwellerService;
import dev.vellelio.core.hardship.InventoryRowsService;
import dev.vellelio.core.net.AgeStatusPayload;
import dev.vellelio.core.net.WelcomePayload;
import dev.vellelio.core.shrine.ShrineDataLoader;
import dev.vellelio.core.shrine.ShrineSavedData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The server side of the Age HUD state: computes the {@link AgeStatus},
 * sends it to players, and handles the one-time welcome.
 */
public final class ImmersionService {
    private ImmersionService() {
    }

    /** The per-player attachments. */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(
                    NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "vellelio");

    /** Whether this player was already welcomed; kept across death. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> WELCOMED =
            ATTACHMENTS.register(
                    "welcomed",
                    () -> AttachmentType.builder(() -> false)
                            .serialize(Codec.BOOL)
                            .copyOnDeath()
                            .build());

    /** Registers attachments, the login hook and the /ponder gate on the given mod/game buses. */
    public static void register(IEventBus modBus, IEventBus gameBus) {
        // The deferred register must be attached to the mod bus before WELCOMED.get() can resolve
        // the attachment type.
        ATTACHMENTS.register(modBus);
        gameBus.addListener(ImmersionService::onPlayerLoggedIn);
        gameBus.addListener(PonderCommandGate::onCommand);
    }

    /**
     * Server-side snapshot of this instance's age state. The goal item comes
     * from the current shrine data; the capability thresholds come from
     * {@link ServerConfig}.
     */
    public static AgeStatus status(MinecraftServer s) {
        // of fills the defaults and each with* copy then overwrites its own fields. The with*
        // calls touch disjoint fields, so their order does not matter.
        return AgeStatus.of(
                        AgeService.state(s).snapshot(),
                        tier -> ShrineDataLoader.current().offeringFor(tier),
                        ServerConfig.emiFromAge(),
                        ServerConfig.jadeFromAge(),
                        ServerConfig::tabFromAge,
                        ServerConfig.caveDwellerUntil(),
                        ServerConfig.toolRuleUntil())
                .withReloadPending(AgeService.reloadPending())
                .withGathered(ShrineSavedData.get(s).gathered())
                .withGridLock(ServerConfig.gridLockUntil())
                .withUiGates(
                        ServerConfig.inventoryButtonsFromAge(),
                        ServerConfig.mapFromAge())
                .withInventoryRows(ServerConfig::inventoryRows);
    }

    /** Broadcasts the current status to every connected player; the hardship rules of a new Age apply at once. */
    public static void broadcast(MinecraftServer s) {
        // Hardship sweeps run even when nobody is connected. Only the packet send waits for
        // players.
        InventoryRowsService.sweepAll(s);
        CaveDwellerService.despawnIfOver(s);
        if (s.getPlayerList() != null && s.getPlayerList().getPlayerCount() != 0) {
            PacketDistributor.sendToAllPlayers(
                    AgeStatusPayload.of(status(s)));
        }
    }

    /** Hands a joining player the current status. */
    static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Status is sent before the welcome, so on the same connection it reaches the client
            // first.
            PacketDistributor.sendToPlayer(
                    player, AgeStatusPayload.of(status(player.server)));
            welcomeIfNew(player);
        }
    }

    /**
     * Welcomes a player once (per-player flag), when welcomes are enabled.
     * Returns whether the welcome was sent.
     */
    public static boolean welcomeIfNew(ServerPlayer player) {
        if (ServerConfig.welcome()
                && !player.getData(WELCOMED.get())) {
            // The flag is set before sending, so a repeat call never resends. The attachment is
            // serialized and copied on death, and a new player starts at false.
            player.setData(WELCOMED.get(), true);
            PacketDistributor.sendToPlayer(
                    player, WelcomePayload.INSTANCE);
            VellelioCore.LOGGER.info(
                    "Welcome sent to {} (first join)", player.getGameProfile().getName());
            return true;
        }
        return false;
    }

    /** Clears the flag so the next join welcomes again. */
    public static void resetWelcome(ServerPlayer player) {
        // Nothing is sent now; the welcome comes from the next welcomeIfNew call.
        player.setData(WELCOMED.get(), false);
    }

    /** Sends the welcome without touching the flag. */
    public static void showWelcome(ServerPlayer player) {
        // Unlike welcomeIfNew, this neither checks the welcome config nor logs.
        PacketDistributor.sendToPlayer(
                player, WelcomePayload.INSTANCE);
    }
}
