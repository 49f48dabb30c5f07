/*
 * Reload listener that gathers every JSON file in the vellelio_wayshrine folder of all datapacks,
 * parses them with WayshrineData.parse and publishes the result. Problems are logged, never
 * thrown: errors for rejected files, and warnings for overrides, unknown files and offering items
 * missing from the item registry. The volatile field lets other threads read the newest data
 * without locking.
 */
package dev.vellelio.core.wayshrine;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.shrine.BlessingIndex;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads datapack Wayshrine rules from data/&lt;namespace&gt;/vellelio_wayshrine on
 * every reload. Broken files are reported and leave the rest working.
 */
public final class WayshrineDataLoader extends SimpleJsonResourceReloadListener {
    public static final String FOLDER = "vellelio_wayshrine";

    /**
     * Starts as EMPTY so readers before the first reload get no types instead of null; each reload
     * replaces the whole value.
     */
    private static volatile WayshrineData current = WayshrineData.EMPTY;

    public WayshrineDataLoader() {
        super(new Gson(), FOLDER);
    }

    public static WayshrineData current() {
        return current;
    }

    /** Offering items that name nothing registered, age by age. */
    public static Map<String, String> unknownOfferings(WayshrineData d) {
        // An item id that fails to parse or is absent from BuiltInRegistries.ITEM is listed under
        // its age; the data itself is left unchanged.
        Map<String, String> out = new TreeMap<>();
        d.offerings().forEach((age, item) -> {
            ResourceLocation rl = ResourceLocation.tryParse(item);
            if (rl == null || !BuiltInRegistries.ITEM.containsKey(rl)) {
                out.put(age, item);
            }
        });
        return out;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager rm,
                         ProfilerFiller profiler) {
        Map<String, JsonElement> byId = new TreeMap<>();
        // parse takes full namespace:path strings and strips the namespace itself.
        files.forEach((id, json) -> byId.put(id.toString(), json));
        WayshrineData data = WayshrineData.parse(byId);
        data.errors().forEach(
                e -> VellelioCore.LOGGER.error("Wayshrine data rejected: {}", e));
        data.warnings().forEach(w -> VellelioCore.LOGGER.warn("Wayshrine data: {}", w));
        unknownOfferings(data).forEach((age, item) -> VellelioCore.LOGGER.warn(
                "Wayshrine offering of {} names {}, which is not registered; that offering is refused until it is",
                age, item));
        List<String> ages = List.copyOf(data.rites().keySet());
        VellelioCore.LOGGER.info(
                "Wayshrine data: types {}, offerings for {}, rites for {}",
                data.types().keySet(), data.offerings().keySet(), ages);
        current = data;
        // Called after the swap, so anything rebuilt when the index is dirty reads the new data.
        BlessingIndex.markDirty();
    }
}
