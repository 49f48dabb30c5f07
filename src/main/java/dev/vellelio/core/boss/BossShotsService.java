/*
 * Hands out the boss-shots table for a server by parsing the pack's JSON from the server's
 * resource manager and caching the result in two static fields keyed by that manager's identity.
 * When the manager object changes, the table is read again, and a missing or unreadable file falls
 * back to the built-in table with a warning.
 */
package dev.vellelio.core.boss;

import dev.vellelio.core.VellelioCore;

import java.io.Reader;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Serves the pack's boss-shots table, read once per resource manager, so a
 * reload picks up a changed table.
 */
public final class BossShotsService {
    public static final ResourceLocation TABLE =
            ResourceLocation.fromNamespaceAndPath("vellelio", "balance/boss_shots.json");

    private static BossShots cached = BossShots.defaults();
    private static ResourceManager cachedFor;

    private BossShotsService() {
    }

    public static boolean tablePresent(MinecraftServer s) {
        return s.getResourceManager().getResource(TABLE).isPresent();
    }

    public static BossShots table(MinecraftServer s) {
        ResourceManager rm = s.getResourceManager();
        // An identity comparison, so only a new manager instance triggers a re-read.
        if (rm != cachedFor) {
            BossShots t = BossShots.defaults();
            Optional<Resource> r = rm.getResource(TABLE);
            if (r.isPresent()) {
                try (Reader reader = r.get().openAsReader()) {
                    t = BossShots.parse(reader);
                } catch (Exception e) {
                    VellelioCore.LOGGER.warn("Boss shots: cannot read {}, the built-in table fights", TABLE, e);
                }
            } else {
                VellelioCore.LOGGER.warn("Boss shots: {} missing, the built-in table fights", TABLE);
            }
            // The defaults are cached too, so a broken or missing file is not retried until the
            // manager changes.
            cached = t;
            cachedFor = rm;
        }
        return cached;
    }
}
