package dev.vellelio.core.hardship;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.immersion.AgeStatus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Server half of {@link CaveDwellerGate}: no spawns once the world has reached
 * {@code hardship.caveDwellerUntilAge}, and before that the spawn rate taken from
 * the nights table ({@code cave_dweller_hunt}). Entities are matched by registry id.
 */
public final class CaveDwellerService {

    /**
     * Parsed once. Entities are compared by registry key, so this class needs none of the creature
     * mod's types.
     */
    private static final ResourceLocation ENTITY = ResourceLocation.parse(CaveDwellerGate.ENTITY_ID);

    private CaveDwellerService() {}

    /** Registers the server listeners on the shared game bus. */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(CaveDwellerService::onJoin);
    }

    /** True once the world has reached {@code hardship.caveDwellerUntilAge}. */
    public static boolean over(MinecraftServer s) {
        return !CaveDwellerGate.hunts(
                AgeStatus.current(AgeService.state(s).snapshot()),
                ServerConfig.caveDwellerUntil());
    }

    /** True if {@code e} is the creature. */
    public static boolean isDweller(Entity e) {
        return ENTITY.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()));
    }

    /**
     * The gate: no joins at all past the cutoff, and — while the creature hunts —
     * every new join first survives a roll at the night's hunt rate. Entities loaded
     * from disk skip the roll.
     */
    static void onJoin(EntityJoinLevelEvent event) {
        // Client levels and other entities leave before the server lookup.
        if (event.getLevel().isClientSide() || !isDweller(event.getEntity())) return;
        MinecraftServer s = event.getLevel().getServer();
        // With no server, neither branch runs and the join goes through unchanged.
        if (s != null && over(s)) {
            event.setCanceled(true);
            VellelioCore.LOGGER.debug("Cave Dweller refused at {} (hardship.caveDwellerUntilAge)",
                    event.getEntity().blockPosition());
        } else if (s != null && !event.loadedFromDisk()
                && event.getLevel().getRandom().nextDouble() >= NightsService.row(s).caveDwellerHunt()) {
            // nextDouble lies in [0, 1). A hunt rate of 0.25 lets about a quarter of new spawns
            // through, 1 or more lets all through, and 0 or less lets none.
            event.setCanceled(true);
            VellelioCore.LOGGER.debug("Cave Dweller held back at {} (nights.json cave_dweller_hunt)",
                    event.getEntity().blockPosition());
        }
    }

    /** Discards every loaded Cave Dweller once the world is past the cutoff; returns how many. */
    public static int despawnIfOver(MinecraftServer s) {
        // When the creature's type is not registered, nothing can be found, so the age lookup is
        // skipped.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(ENTITY) || !over(s)) return 0;
        int n = 0;
        for (ServerLevel level : s.getAllLevels()) {
            // Matches are collected first, so no entity is discarded while the level's entity
            // iteration is still running.
            List<Entity> found = new ArrayList<>();
            for (Entity e : level.getAllEntities()) if (isDweller(e)) found.add(e);
            for (Entity e : found) e.discard();
            n += found.size();
        }
        if (n > 0) {
            VellelioCore.LOGGER.info(
                    "Removed {} Cave Dweller(s): the world reached hardship.caveDwellerUntilAge", n);
        }
        return n;
    }

}
