package dev.vellelio.core.sky;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.vellelio.core.VellelioCore;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reloads {@code data/vellelio/vellelio_sky/sky_harvest.json}: the aurora
 * settings and the storm settings. Publishes the result through a volatile
 * snapshot; invalid or missing data falls back to the built-in values.
 */
public final class SkyHarvestDataLoader extends SimpleJsonResourceReloadListener {

    public static final ResourceLocation FILE =
            ResourceLocation.fromNamespaceAndPath("vellelio", "sky_harvest");

    /**
     * Both fields are volatile so that server threads see the latest snapshot. Swapping the
     * immutable record is a single write.
     */
    private static volatile SkyHarvestData current = SkyHarvestData.DEFAULT;
    // True only after `apply` accepted the file; false while the built-in
    // values are in use.
    private static volatile boolean loaded = false;

    public SkyHarvestDataLoader() {
        // Reads files under data/<namespace>/vellelio_sky/. The listener strips the folder and
        // ".json", which is why FILE is "vellelio:sky_harvest".
        super(new Gson(), "vellelio_sky");
    }

    public static SkyHarvestData current() {
        return current;
    }

    /** True once a reload applied the file. */
    public static boolean loaded() {
        return loaded;
    }

    /** Replaces the current snapshot; leaves {@link #loaded()} unchanged. */
    public static void set(SkyHarvestData data) {
        current = data;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // Any other files in the directory are ignored.
        JsonElement json = files.get(FILE);
        if (json == null || !json.isJsonObject()) {
            VellelioCore.LOGGER.error("Sky Harvest data: {} missing or not an object; using the built-in values", FILE);
            // A failed reload falls back to the built-in values rather than keeping the last good
            // data.
            current = SkyHarvestData.DEFAULT;
            loaded = false;
            return;
        }
        SkyHarvestData data = SkyHarvestData.parse(json.getAsJsonObject());
        if (!data.valid()) {
            data.errors().forEach(e ->
                    VellelioCore.LOGGER.error("Sky Harvest data rejected: {}", e));
            current = SkyHarvestData.DEFAULT;
            loaded = false;
            return;
        }
        SkyHarvestData.Aurora a = data.aurora();
        VellelioCore.LOGGER.info(
                "Sky Harvest data: aurora at Y {} at or below {} C (chance {}/{}), {} mB/h, x{} in the cold half; storm every {} ticks, thunder x{}",
                a.referenceY(), a.maxAverageTemp(), a.chanceCold(), a.chanceWarm(),
                a.mbPerHour(), a.coldHalfFactor(),
                data.storm().meanStrikeTicksRain(), data.storm().thunderFactor());
        // current is written before loaded. A reader that sees loaded() as true therefore also
        // sees the new snapshot.
        current = data;
        loaded = true;
    }
}
