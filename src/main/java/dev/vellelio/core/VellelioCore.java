/*
 * Boots the mod when NeoForge constructs it: it registers the server and client config specs
 * first, then hands each area of the mod the event bus it listens on. Registries and loading-time
 * setup get the mod's own bus (modBus), gameplay services get the game bus (NeoForge.EVENT_BUS),
 * and a few areas take both. All of this wiring runs inside the constructor, before any world
 * exists, so no game logic runs here; it only attaches registrations and listeners that fire
 * later.
 */
package dev.vellelio.core;

import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.anchor.AnchorEvents;
import dev.vellelio.core.anchor.AnchorRegistry;
import dev.vellelio.core.ark.ArkRegistry;
import dev.vellelio.core.ark.ArkService;
import dev.vellelio.core.balance.EnergyCharge;
import dev.vellelio.core.balance.EnergyMeter;
import dev.vellelio.core.balance.OneIron;
import dev.vellelio.core.boss.ArenaAltars;
import dev.vellelio.core.boss.BossEvents;
import dev.vellelio.core.boss.BossRegistry;
import dev.vellelio.core.ceremony.CeremonyEcho;
import dev.vellelio.core.ceremony.CeremonyService;
import dev.vellelio.core.command.VellelioCommands;
import dev.vellelio.core.compat.Compat;
import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.crown.CrownRegistry;
import dev.vellelio.core.crown.CrownService;
import dev.vellelio.core.gate.RecipeGate;
import dev.vellelio.core.hardship.CaveDwellerService;
import dev.vellelio.core.hardship.GridLockService;
import dev.vellelio.core.hardship.InventoryRowsService;
import dev.vellelio.core.hardship.NightsService;
import dev.vellelio.core.hardship.ToolRuleService;
import dev.vellelio.core.immersion.ImmersionService;
import dev.vellelio.core.isles.IsleRegistry;
import dev.vellelio.core.isles.IsleService;
import dev.vellelio.core.launch.LaunchRegistry;
import dev.vellelio.core.launch.LaunchService;
import dev.vellelio.core.loot.AgeLoot;
import dev.vellelio.core.machine.MachineRegistry;
import dev.vellelio.core.net.VellelioNetwork;
import dev.vellelio.core.origin.OriginRegistry;
import dev.vellelio.core.origin.OriginService;
import dev.vellelio.core.proof.ProofRegistry;
import dev.vellelio.core.proof.SiloLaunch;
import dev.vellelio.core.proof.TallyService;
import dev.vellelio.core.shrine.ShrineRegistry;
import dev.vellelio.core.shrine.ShrineService;
import dev.vellelio.core.sky.HarvestRegistry;
import dev.vellelio.core.sky.SkyRegistry;
import dev.vellelio.core.sky.StarfallService;
import dev.vellelio.core.wayshrine.WayshrineEvents;
import dev.vellelio.core.wayshrine.WayshrineRegistry;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The Firmament Ages core mod: registers the configs and every area of the mod. */
@Mod(VellelioCore.MOD_ID)
public final class VellelioCore {
    public static final String MOD_ID = "vellelio";
    /**
     * Shared logger for the whole mod; AgeService reports Age swaps and failed data reloads
     * through it, and CeremonyService logs gathering ceremonies.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Vellelio");

    /**
     * NeoForge passes in the mod's own event bus and container; nothing here touches a level or
     * player, because none exists yet.
     */
    public VellelioCore(IEventBus modBus, ModContainer container) {
        // ServerConfig is registered as a SERVER config and loaded with the world; ClientConfig is
        // read on the client, for example by CeremonyPlayer for the sky tint, music and particle
        // settings.
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // The game bus carries gameplay events such as ticks, logins and tag updates, unlike
        // modBus, which carries loading-time events.
        IEventBus bus = NeoForge.EVENT_BUS;

        // Payload registration is a mod-bus event, so VellelioNetwork registers its payloads when
        // that event fires rather than right here.
        modBus.addListener(VellelioNetwork::register);
        // From here through AgeLoot, each area gets only the mod bus.
        ShrineRegistry.register(modBus);
        AnchorRegistry.register(modBus);
        WayshrineRegistry.register(modBus);
        OriginRegistry.register(modBus);
        ProofRegistry.register(modBus);
        CrownRegistry.register(modBus);
        MachineRegistry.register(modBus);
        ArkRegistry.register(modBus);
        BossRegistry.register(modBus);
        SkyRegistry.register(modBus);
        HarvestRegistry.register(modBus);
        IsleRegistry.register(modBus);
        LaunchRegistry.register(modBus);
        AgeLoot.register(modBus);
        // These areas take both buses: modBus for their loading-time registration and bus for
        // their gameplay listeners.
        OneIron.register(modBus, bus);
        EnergyMeter.register(modBus, bus);
        ImmersionService.register(modBus, bus);
        CeremonyEcho.register(modBus, bus);
        Compat.register(modBus, bus);

        // From here on, only game-bus listeners are added; AgeService bumps CacheGeneration on
        // every tag update, which is how AgeIndex and other caches keyed by it refresh.
        AgeService.register(bus);
        VellelioCommands.register(bus);
        RecipeGate.register(bus);
        CeremonyService.register(bus);
        ShrineService.register(bus);
        TallyService.register(bus);
        SiloLaunch.register(bus);
        AnchorEvents.register(bus);
        WayshrineEvents.register(bus);
        CrownService.register(bus);
        ArkService.register(bus);
        OriginService.register(bus);
        ArenaAltars.register(bus);
        BossEvents.register(bus);
        StarfallService.register(bus);
        // HarvestRegistry was already given the mod bus above; this second call adds its game-bus
        // side.
        HarvestRegistry.registerGame(bus);
        IsleService.register(bus);
        LaunchService.register(bus);
        EnergyCharge.register(bus);
        GridLockService.register(bus);
        ToolRuleService.register(bus);
        InventoryRowsService.register(bus);
        CaveDwellerService.register(bus);
        NightsService.register(bus);
    }
}
