package dev.vellelio.core.sky;

import dev.vellelio.core.VellelioCore;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Resolved Aurora evaluations: the override plus the band, memoized per server and loaded data. */
public final class AuroraService {

    // Memo of {server, aurora data, band}: one spawn reading held until the server or the loaded
    // data changes, so a reload re-reads.
    private static Object[] band = {null, null, 0.0};

    private AuroraService() {}

    /** The resolved band ceiling, read at the shared spawn and memoized. */
    public static double band(MinecraftServer server) {
        SkyHarvestData.Aurora aurora = SkyHarvestDataLoader.current().aurora();
        Object[] cache = band;
        // Compared by identity, so a reload that yields a new data object always recomputes.
        if (cache[0] == server && cache[1] == aurora) return (double) cache[2];
        ServerLevel ow = server.overworld();
        BlockPos spawn = ow.getSharedSpawnPos();
        // NaN when no offset is set; band() then keeps the declared ceiling.
        float avg = aurora.spawnOffset() <= 0 ? Float.NaN
                // Unloaded read: the band need not load the spawn chunk.
                : ClimateSources.get().averageTempUnloaded(ow, spawn.getX(),
                        aurora.referenceY(), spawn.getZ());
        double v = AuroraRules.band(aurora, avg);
        // A fresh array is swapped in whole, so a reader holding the old one sees a matching
        // triple.
        band = new Object[]{server, aurora, v};
        // Logged each time the band is recomputed.
        VellelioCore.LOGGER.info("Aurora band: at or below {} C at Y {} (max_average_temp {}, "
                        + "spawn average {} minus {})",
                String.format(Locale.ROOT, "%.2f", v), aurora.referenceY(),
                aurora.maxAverageTemp(), avg, aurora.spawnOffset());
        return v;
    }

    public static AuroraRules.Result at(ServerLevel level, int x, int z) {
        MinecraftServer server = level.getServer();
        ServerLevel ow = server.overworld();
        SkySavedData sky = SkySavedData.get(server);
        AuroraRules.Override override = AuroraRules.Override.parse(sky.auroraOverride());

        // The Aurora is an overworld harvest: other dimensions are dead for it, full stop.
        if (level.dimension() != Level.OVERWORLD) {
            // Outside the overworld the result is always inactive, with roll 1.0 and intensity 0;
            // night and rain still come from the overworld.
            return new AuroraRules.Result(false, AuroraRules.night(ow.getDayTime()),
                    false, false, 0, 1.0, 0, ow.isRaining(), override);
        }

        SkyHarvestData.Aurora aurora = SkyHarvestDataLoader.current().aurora();
        ClimateSource climate = ClimateSources.get();
        // Climate is read at the reference Y, not at the net's own height.
        float avg = climate.averageTemp(ow, x, aurora.referenceY(), z);
        float inst = climate.instantTemp(ow, x, aurora.referenceY(), z);

        return AuroraRules.evaluate(aurora, band(server), new AuroraRules.Input(
                sky.auroraSeed(), override, ow.getDayTime(), ow.isRaining(), avg, inst, x, z));
    }
}
