/*
 * Rebuilds the shrine data on every data reload. The base listener reads the JSON under the
 * vellelio_shrine folder; apply keys the files by string id, parses them with ShrineData.parse,
 * logs its errors, its warnings and any offering whose item is not registered, then publishes the
 * result. BlessingIndex is marked dirty afterwards so it picks up the new data.
 */
package dev.vellelio.core.shrine;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.vellelio.core.VellelioCore;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads the shrine's tiers and the Gathering's rites from data/&lt;namespace&gt;/vellelio_shrine on every
 * reload. Broken files are reported and leave the rest working.
 */
public final class ShrineDataLoader extends SimpleJsonResourceReloadListener {
    public static final String FOLDER = "vellelio_shrine";

    /**
     * volatile so a reload's new data is seen by other threads at once; it stays EMPTY until the
     * first reload.
     */
    private static volatile ShrineData current = ShrineData.EMPTY;

    public ShrineDataLoader() {
        super(new Gson(), FOLDER);
    }

    /** The shrine data of the last reload. */
    public static ShrineData current() {
        return current;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager rm, ProfilerFiller profiler) {
        // A TreeMap sorts the ids, so files are handled in a fixed order.
        Map<String, JsonElement> byId = new TreeMap<>();
        files.forEach((id, json) -> byId.put(id.toString(), json));
        ShrineData data = ShrineData.parse(byId);
        data.errors().forEach(e -> VellelioCore.LOGGER.error("Shrine data rejected: {}", e));
        data.warnings().forEach(w -> VellelioCore.LOGGER.warn("Shrine data: {}", w));
        data.offerings().forEach((age, item) -> {
            ResourceLocation rl = ResourceLocation.tryParse(item);
            // Only a warning: the tier keeps its offering id even when no item has that id.
            if (rl == null || !BuiltInRegistries.ITEM.containsKey(rl)) {
                VellelioCore.LOGGER.warn("Shrine offering of {} names {}, which is not registered", age, item);
            }
        });
        VellelioCore.LOGGER.info("Shrine data: tiers {}, tallies for {}, {} gathering rite(s)",
                data.tiers().keySet(), data.tallies().keySet(), data.gatheringRites().size());
        // Published only after every check and log line, so readers never see data that is half
        // processed.
        current = data;
        BlessingIndex.markDirty();
    }
}
